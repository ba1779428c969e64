/*
 * Enumerates the error codes a ClientException can carry, grouped into numeric blocks by runtime
 * area, with each constant bound to an int through its constructor. Constants reach Gson through
 * ClientException's JSON renderers, and Gson by default writes an enum by its constant name, so
 * the JSON shows names like BundleManagerError rather than numbers. Within the list each constant
 * has its own value, and declaration order alone fixes ordinal() and compareTo, e.g.
 * UnknownError(-1) precedes PersistenceInitializationError(100).
 */
package com.ixlalix.operations.utils;

/**
 * ClientExceptionCode is an enumeration for all Error codes that can be caused within the Android evaluation runtime
 * Each error code is defined with a decimal value
 */
public enum ClientExceptionCode {
    /**
     * The three negative values lie below every numbered block, so no area range covers them.
     */
    UnknownError(-1),
    UnsupportedMethodError(-2),
    LegacyMigrationRelatedError(-3),
    /* 100 - 101 Persistence related */
    PersistenceInitializationError(100),
    /**
     * PersistenceSqliteError(101) and PERSISTENCE_SQLITE_ERROR(715) are separate constants with
     * different values, so code comparing codes must pick the one its area uses.
     */
    PersistenceSqliteError(101),
    /* 150 BO Utils related*/
    BOUtilsInvalidColumnNameError(150),
    /* 200 - 2XX JavaScript execution related error code */
    JSScriptEvaluationExecutionFailureError(200),
    /* 250 - 263 Bundle related error codes */
    BundleManagerContextError(250),
    /**
     * The bundle block runs consecutively from 250 to 263, matching its range comment;
     * BUNDLE_NOT_FOUND and BUNDLE_FILE_NOT_FOUND use upper-case names but are ordinary members of
     * the same block.
     */
    BundleManagerIllegalValueTypeError(251),
    BundleManagerApiUnknownMethodError(252),
    BundleManagerApiAutoStartBundleError(253),
    BundleContextUtilsUnknownObjectsValueTypeError(254),
    BundleManagerCommitBundleUpdateError(255),
    BundleManagerNonExistentBundleError(256),
    BundleManagerBundleOrBundleFlowInstantiationError(257),
    BundleManagerNoExecutableBundleFileFoundError(258),
    BundleManagerUnknownCaughtError(259),
    BUNDLE_NOT_FOUND(260),
    BUNDLE_FILE_NOT_FOUND(261),
    BundleManagerError(262),
    BundleManagerStartMainBundleOnAppInitError(263),
    /* 300 - 311 Component related error codes */
    ComponentManagerError(300),
    /**
     * Component codes run 300 to 311 without gaps; a new one would take 312 only while that value
     * stays free, since Java does not check enum values for duplicates.
     */
    ComponentManagerCallTriggerFailureNoMatchingListenerError(301),
    ComponentManagerCallTriggerFailureMultipleTargetsError(302),
    ComponentManagerCallTriggerNoMatchingTriggerError(303),
    ComponentManagerCallComponentFailureError(304),
    ComponentManagerResumeFlowFailureError(305),
    ComponentManagerIllegalStateError(306),
    ComponentManagerIllegalArgumentError(307),
    ComponentManagerBundleNotExistsError(308),
    ComponentManagerNonExecutableMainMenuBundleError(309),
    ComponentManagerTargetListenerNotFoundError(310),
    ComponentManagerContextDataMismatchError(311),
    /* 350 - 359 Login Manager error codes */
    InvalidLoginError(350),
    /**
     * Login codes fill 350 to 359 exactly, so this block has no free value left inside its range
     * comment.
     */
    InvalidLogoutError(351),
    UserAlreadyLoggedInError(352),
    ConnectionFailureLoginError(353),
    LoginManagerApiUnknownMethodError(354),
    LoginManagerApiUnknownCaughtError(355),
    LoginManagerRegistrationKeyError(356),
    LoginManagerUnknownCaughtError(357),
    LoginManagerEmptyTechnicalIdError(358),
    LoginManagerError(359),
    /* 400 - 404 Component related error codes */
    InvalidComponentKeyError(400),
    InvalidTargetTypeComponentError(401),
    ComponentFlowInstanceError(402),
    ComponentInstanceError(403),
    ComponentKeyError(404),
    /* Modules related ClientExceptionCodes*/
    ModuleInstanceError(405),
    /**
     * The module codes continue the 400 block with 405 and 406, past the 404 named in the block
     * comment above it.
     */
    ModuleManagerError(406),

    /* 450 - 478 Synchronisation runtime related error codes */
    InitializationFailureSyncError(450),
    /**
     * Sync codes run without gaps from 450 to 478, ending with SyncManagerApiParseSyncOptionsError
     * after SYNC_ERROR(477).
     */
    ConnectionFailureSyncError(451),
    PersistenceFailureSyncError(452),
    UploadCommandFailureSyncError(453),
    DownloadCommandFailureSyncError(454),
    SyncManagerApiUnknownMethodError(455),
    SyncManagerApiStartSyncError(456),
    SyncManagerApiCallIntegrationsWithAppnameError(457),
    SyncManagerApiUploadBlobError(458),
    SyncManagerApiDeleteBlobError(459),
    SyncManagerApiDownloadBlobError(460),
    SyncManagerApiDownloadBlobsError(461),
    SyncManagerApiSynchronizeBlobRequestsError(462),
    SyncManagerApiUploadQueueEntriesError(463),
    SyncManagerUnknownMethodError(464),
    SyncManagerExecuteSyncError(465),
    SyncManagerExecuteSyncTHTTPAuthenticationError(466),
    SyncManagerExecuteSyncTHTTPInvalidResponseError(467),
    SyncManagerExecuteSyncTHTTPInvalidStatusError(468),
    SyncHandlerTHTTPReadStreamError(469),
    SyncManagerDataSyncError(470),
    SyncManagerNoNetworkConnectionError(471),
    CancelSyncError(472),
    SyncManagerFastNetworkConnectionNotAvailableError(473),
    SyncManagerUnknownError(474),
    SyncManagerApiCallIntegrationsError(475),
    SyncHandlerRunSyncCycleError(476),
    SYNC_ERROR(477),
    SyncManagerApiParseSyncOptionsError(478),



    /* 500 Application runtime related error codes */
    AppManagerApiUnknownMethodError(500),
    AppManagerApiUnknownCaughtError(501),
    AppManagerResolveAppNameToKnownAppIdError(502),
    AppManagerCloudSettingsInitForCloudNameError(503),
    AppManagerSetApplicationReferencesError(504),
    /* 550 - 564 Data related error codes */
    DataManagerApiUnknownMethodError(550),
    DataManagerApiCountBusinessObjectsError(551),
    DataManagerApiQueryBusinessObjectError(552),
    DataManagerApiQueryBusinessObjectsError(553),
    DataManagerApiFunctionQueryBusinessObjectsError(554),
    DataManagerApiInsertOrUpdateQueueUploadEntryError(555),
    DataManagerApiDeleteQueueUploadEntryError(556),
    DataManagerApiDeleteQueueUploadEntriesError(557),
    DataManagerApiInsertOrUpdateBlobError(558),
    DataManagerApiAddBlobRequestsError(559),
    DataManagerApiDeleteBlobError(560),
    DataManagerApiGetBlobError(561),
    DataManagerApiInvalidParams(562),
    DataManagerUnknownCaughtError(563),
    DataManagerApiMoveBusinessObjectPoolError(564),
    /* 600 - 602 Log related ClientExceptionCodes */
    LoggingManagerApiUnknownMethodError(600),
    LoggingManagerApiUnsupportedLogTargetError(601),
    LoggingManagerUnknownCaughtError(602),
    /* 650 - 651 Utils related error codes */
    UtilsManagerApiUnknownMethodError(650),
    UtilsManagerUnknownCaughtError(651),
    /* 700 - 718 Data Access Layer related ClientExceptionCodes */
    /* Any error codes from the data layer implementation */
    DATransactionAlreadyInProgress(700),
    DAInvalidUserForUserDBInitialisation(701),
    DACanNotAppendToNonExistentFileError(702),
    DAInvalidBOQueryError(703),
    DAUnknownCaughtError(704),
    DACouldNotResolveTablesinJoinQueryError(705),
    DANonExistentBOPoolNameError(706),
    DABODataTypeAndObjectTypeMismatchError(707),
    DABOEntryCanNotDeleteError(708),
    DABOInvalidOrNullQueryError(709),
    DABOEntryCanNotResolveTablesInJoinQueryError(710),
    DABOPoolTypeMismatchError(711),
    /* Parsing related Errors to DataAccess  */
    SQClausesPermittedOnlyWithGroupByClauseError(712),
    SQInvalidLimitClauseError(713),
    SQCanNotAlterTableError(714),
    PERSISTENCE_SQLITE_ERROR(715),
    PERSISTENCE_FILEIO_ERROR(716),
    /**
     * No constant uses 717, so this one carries 718 while the one before it carries 716.
     */
    BUSINESS_OBJECT_JOIN_QUERY_ERROR(718),
    /* 750 - 799 Utils related error code */
    DomainObjectUtilsError(750),
    /**
     * Utils codes 750 to 759 are consecutive, leaving 760 to 799 of the stated range unused.
     */
    SerializationUtilsError(751),
    JsonUtilsError(752),
    JSNativeConversionUtilsError(753),
    BitConverterUtilsError(754),
    ByteUtilsError(755),
    ByteStringError(756),
    ByteBufferError(757),
    V8UtilsError(758),
    V8InstanceError(759),

    /**
     * These three codes open an 850 block that has no range comment above it.
     */
    INVALID_METHOD_PARAMS(850),
    SCRIPT_INITIALIZATION_ERROR(851),
    SCRIPT_EXECUTION_ERROR(852),
    /* 900 - Backup related error */
    BackupManagerError(900),
    /**
     * Backup codes follow BackupManagerError(900) from 901 to 907.
     */
    BMNoRemovableSDCardAvailableError(901),
    BMRestoreBackupError(902),
    BMRestoreDatabaseError(903),
    BMReadBackupMetadataError(904),
    BMTmpBackupTimestampError(905),
    BMResolveRootDirectoryError(906),
    BMCreateBackupError(907),
    /* 950 - Filesystem related errors */
    FileUtilsError(950);


    /**
     * Set once by the constructor; holds the numeric code given in each constant's parentheses.
     */
    private int mValue;

    /**
     * Enum constructors are implicitly private, so values come only from the constant list above.
     */
    ClientExceptionCode(int value) {
        mValue = value;
    }
}
