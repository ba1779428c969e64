package protocolutil;

import java.net.ProtocolException;

import com.microsoft.thrifty.protocol.ListMetadata;
import com.microsoft.thrifty.protocol.MapMetadata;
import com.microsoft.thrifty.protocol.Protocol;
import com.microsoft.thrifty.protocol.SetMetadata;

/**
 * ProtocolSkipper adds the ability to skip over unknown or unrecognized fields in a
 * input stream.
 * <p>
 * If the protocol intially reads an unknown field, the best course of action is to skip
 * the remainder of the read data because the only information available about the data is
 * the data type.
 */
public final class ProtocolSkipper {

  /**
   * Skip the specified unrecognized type of data.
   *
   * @param iprot
   *   An generic input stream to read the data from. When this method returns, the 
   *   protocol's input stream will be positioned beyond the data.
   *
   * @param type
   *   The type of data to skip over.
   */
  public static void skip(Protocol iprot, byte type) {
    try {
      int i;

      // Type codes 2-15 select how much to consume; any other code, including 0, reaches the
      // default and throws, so a stray stop marker is rejected instead of read.
      switch (type) {
      case 2:
        iprot.readBool();
        break;

      case 3:
        iprot.readByte();
        break;

      case 4:
        iprot.readDouble();
        break;

      case 6:
        iprot.readI16();
        break;

      case 8:
        iprot.readI32();
        break;

      case 10:
        iprot.readI64();
        break;

      case 11:
        iprot.readString();
        break;

      case 12: {
        iprot.readStructBegin();
        byte fieldType;

        // Each field header is followed by its value, so the loop skips the value by its declared
        // type and repeats until a type 0 header ends the struct.
        while (true) {
          fieldType = iprot.readFieldBegin().typeId;

          // a field type of 0 marks the end of the struct
          if (fieldType == 0) {
            break;
          }

          skip(iprot, fieldType);
          iprot.readFieldEnd();
        }

        iprot.readStructEnd();
        break;
      }

      case 13: {
        MapMetadata map = iprot.readMapBegin();

        // A size of 0 skips nothing but still reads the begin and end markers, keeping the stream
        // aligned.
        for (i = 0; i < map.size; i++) {
          skip(iprot, map.keyTypeId);
          skip(iprot, map.valueTypeId);
        }

        iprot.readMapEnd();
        break;
      }

      case 14: {
        SetMetadata set = iprot.readSetBegin();

        for (i = 0; i < set.size; i++) {
          skip(iprot, set.elementTypeId);
        }

        iprot.readSetEnd();
        break;
      }

      case 15: {
        ListMetadata list = iprot.readListBegin();

        for (i = 0; i < list.size; i++) {
          skip(iprot, list.elementTypeId);
        }

        iprot.readListEnd();
        break;
      }

      default:
        throw new ProtocolException("Unrecognized TType value: " + (int) type);
      }
    } catch (Throwable thrown) {
      // Checked exceptions such as ProtocolException leave this method unwrapped even though skip
      // declares none.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows a checked exception without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is unchecked, so the throwable keeps its runtime type; the declared return type
    // lets callers write "throw sneakyThrow(x)".
    throw (T) thrown;
  }
}
