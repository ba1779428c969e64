/*
 * Static converters that turn the sync service's Thrift transfer objects into this package's model
 * types: index fields and indexes, named fields, business-object listeners, target listeners and
 * triggers, value settings and flows. Nested structures are mapped bottom-up: toFlow builds each
 * step with toFlowStep, which reuses toValueEntries and toTargetTrigger, and toBusinessIndexes
 * reuses toIndexFields. Null input is handled per method: some return null, others an empty
 * collection, and some require non-null input.
 */
package app.config;

import app.codec.ValueCodec;

import com.ixlalix.operations.sync.thrift.MobileBundleBOSyncListenerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleTargetListenerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleTargetTriggerTO;
import com.ixlalix.operations.sync.thrift.MobileBundleValueEntryTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFlowCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBundleFlowStepCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectIndexFieldCommandTO;
import com.ixlalix.operations.sync.thrift.SyncResponseBusinessObjectNamedFieldCommandTO;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SyncMapper {

    /**
     * Keeps the order of the input list; a null list throws NullPointerException in the loop.
     */
    public static List<IndexField> toIndexFields(List<SyncResponseBusinessObjectIndexFieldCommandTO> indexFields) {
        List<IndexField> result = new ArrayList<>();
        for (SyncResponseBusinessObjectIndexFieldCommandTO indexField : indexFields) {
            result.add(new IndexField(indexField.namedFieldId, indexField.orderAsc));
        }
        return result;
    }

    public static SortedMap<Short, NamedField> toNamedFields(Map<Short,
            SyncResponseBusinessObjectNamedFieldCommandTO> namedFields) {
        // Null input gives null here, not an empty map.
        if (namedFields == null) {
            return null;
        }
        // The TreeMap keeps fields sorted by their Short id, so iteration runs from the lowest id
        // up; the transfer object's path list becomes the field's values.
        TreeMap<Short, NamedField> result = new TreeMap<>();
        for (Map.Entry<Short, SyncResponseBusinessObjectNamedFieldCommandTO> namedFromSync : namedFields.entrySet()) {
            SyncResponseBusinessObjectNamedFieldCommandTO entry = namedFromSync.getValue();
            result.put(namedFromSync.getKey(), new NamedField(entry.fieldName, entry.path,
                    ValueType.fromCode(entry.dataType.value)));
        }
        return result;
    }

    public static List<BoListener> toListeners(Integer applicationId, String bundleName,
                                               String moduleName, List<MobileBundleBOSyncListenerTO> listeners) {
        if (listeners == null) {
            return null;
        }
        List<BoListener> result = new ArrayList<>();
        BoListener boListener;
        for (MobileBundleBOSyncListenerTO listener : listeners) {
            // All listeners share one component key built from the bundle and module names, and
            // absent (null) update, delete and emit flags default to false.
            boListener = new BoListener(applicationId, ComponentTarget.buildComponentKey(bundleName, moduleName),
                    listener.poolid, listener.isUpdate != null ? listener.isUpdate : false,
                    listener.isDelete != null ? listener.isDelete : false, listener.script,
                    listener.emitEvents != null ? listener.emitEvents : false);
            result.add(boListener);
        }
        return result;
    }

    public static TargetListener toTargetListener(String name, String bundleName, MobileBundleTargetListenerTO in) {
        Map<String, Settings> contextInputs = toValueEntries(in.contextInputs);
        return new TargetListener(name, bundleName, contextInputs);
    }

    public static Map<String, TargetListener> toTargetListeners(String bundleName,
                                                                Map<String, MobileBundleTargetListenerTO> targetListeners) {
        // Unlike toListeners, a null input yields an empty map here.
        Map<String, TargetListener> listeners = new HashMap<>();
        if (targetListeners != null) {
            for (Map.Entry<String, MobileBundleTargetListenerTO> entry : targetListeners.entrySet()) {
                listeners.put(entry.getKey(), toTargetListener(entry.getKey(), bundleName, entry.getValue()));
            }
        }
        return listeners;
    }

    public static TargetTrigger toTargetTrigger(String bundleName, MobileBundleTargetTriggerTO out) {
        String callTarget = out.callTarget;
        String callBundle = out.callBundle;
        Map<String, Settings> contextOutputs = toValueEntries(out.contextOutputs);
        // out.type must be set, because reading its value from a null type throws
        // NullPointerException.
        TriggerType triggerType = TriggerType.fromCode(out.type.value);
        return new TargetTrigger(bundleName, callTarget, callBundle, triggerType, contextOutputs);
    }

    public static Map<String, TargetTrigger> toTargetTriggers(Map<String, MobileBundleTargetTriggerTO> targetTriggers) {
        Map<String, TargetTrigger> triggers = new HashMap<>();
        if (targetTriggers != null) {
            for (Map.Entry<String, MobileBundleTargetTriggerTO> entry : targetTriggers.entrySet()) {
                triggers.put(entry.getKey(), toTargetTrigger(entry.getKey(), entry.getValue()));
            }
        }
        return triggers;
    }

    public static Map<String, Settings> toValueEntries(Map<String, MobileBundleValueEntryTO> valueEntryMap) {
        Map<String, Settings> result = new HashMap<>();
        if (valueEntryMap != null) {
            for (Map.Entry<String, MobileBundleValueEntryTO> entry : valueEntryMap.entrySet()) {
                MobileBundleValueEntryTO valueEntryTO = entry.getValue();
                // Each entry keeps its key, and its datatype must be set because the code is read
                // to resolve the ValueType.
                result.put(entry.getKey(), new Settings(valueEntryTO.mandatory, ValueType.fromCode(valueEntryTO.datatype.value), valueEntryTO.valueInt, valueEntryTO.valueFloat, valueEntryTO.valueString, valueEntryTO.valueBoolean));
            }
        }
        return result;
    }

    public static Pool toFlow(SyncResponseBundleFlowCommandTO out) {
        if (out == null) {
            return null;
        }
        // Steps keep the keys of the transfer object; a null step map leaves the flow with no
        // steps but still sets the initial step.
        Map<String, PoolItem> steps = new HashMap<>();
        Map<String, SyncResponseBundleFlowStepCommandTO> poolItemsTO = out.steps;
        if (poolItemsTO != null) {
            for (Map.Entry<String, SyncResponseBundleFlowStepCommandTO> entry : poolItemsTO.entrySet()) {
                steps.put(entry.getKey(), toFlowStep(entry.getValue()));
            }
        }
        return new Pool(out.initialStep, steps);
    }

    public static PoolItem toFlowStep(SyncResponseBundleFlowStepCommandTO stepUpdate) {
        // The step's target trigger is built with an empty string as its bundle name.
        return new PoolItem(stepUpdate.contextMappingOut, stepUpdate.targetPreScript,
                toValueEntries(stepUpdate.targetConfigurations),
                toTargetTrigger("", stepUpdate.target), stepUpdate.targetPostScript,
                stepUpdate.scriptNextStep, stepUpdate.nextStep);
    }

    public static List<BusinessIndex> toBusinessIndexes(List<SyncResponseBusinessObjectIndexCommandTO> indexes) {
        List<BusinessIndex> out = new ArrayList<>();
        if (indexes != null) {
            for (SyncResponseBusinessObjectIndexCommandTO entry : indexes) {
                // Each index must carry a non-null field list, since toIndexFields iterates it
                // directly.
                List<IndexField> fields = toIndexFields(entry.fields);
                out.add(new BusinessIndex(entry.indexName, fields));
            }
        }
        return out;
    }

    public static List<ByteBuffer> toByteBuffers(List<String> list) {
        List<ByteBuffer> byteBuffers = new ArrayList<>();
        // Produces one buffer per string in list order; a null list throws NullPointerException.
        for (String listValue : list) {
            byteBuffers.add(ValueCodec.toByteBuffer(listValue));
        }
        return byteBuffers;
    }
}
