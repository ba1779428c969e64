/*
 * Holds the descriptive fields of one segment of a PDF417 code that is split across segments: its
 * index, a file id, whether it is the last segment, the segment count, sender, addressee, file
 * name, size, timestamp, checksum and optional data. Apart from isLastSegment, the class exposes
 * only setters, and each one stores its argument unchanged.
 */
package barcode.pdf417;

/**PDF417码的元数据。*/
public final class Pdf417Metadata {

  /**
   * Defaults to 0. The count, size, timestamp and checksum fields below start at -1, so -1 in
   * those fields means their setter was never called.
   */
  private int segmentIndex;
  private String fileId;
  private boolean lastSegment;
  private int segmentCount = -1;
  private String sender;
  private String addressee;
  private String fileName;
  private long fileSize = -1;
  private long timestamp = -1;
  private int checksum = -1;
  /**
   * setOptionalData stores the caller's array reference, so later changes to that array are seen
   * here.
   */
  private int[] optionalData;

  /**
   * 是否是最后一个分块
   * @return true if this is the last segment
   */
  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }

  public void setChecksum(int checksum) {
    this.checksum = checksum;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  
public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  @Deprecated
public void setOptionalData(int[] optionalData) {
    this.optionalData = optionalData;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

}
