/*
 * Unwraps a packet whose first byte names its encoding, peeling one layer per call until a plain
 * payload is left. Markers 49 and 53 give the bytes after the marker as the result. Markers 54 and
 * 60 pass the packet to the shared HttpService or MailSession decoder, and 55 inflates it with the
 * shared Settings inflater. In those three cases the output is fed back into process. Any other
 * marker, a null or empty packet, or a failed inflate yields null.
 */
package unnamed;

import calrarel.CalraRel;

public final class DecodingCodec implements Filter {
   static HttpService httpService;
   static MailSession mailSession;

   /**
    * Reads from index 1 so the marker byte is skipped. The Settings inflater is shared, so its
    * fields are only set while its lock is held. Returns the reset code if reset fails, totalOut
    * when inflate returns 1, and otherwise inflate's own code.
    */
   private static synchronized int inflateInto(Buffer source, byte[] target) {
      synchronized(Settings.inflater) {
         Settings.inflater.nextIn = source.data;
         Settings.inflater.nextInIndex = 1;
         Settings.inflater.nextOut = target;
         Settings.inflater.nextOutIndex = 0;
         Settings.inflater.availIn = source.length - 1;
         Settings.inflater.availOut = target.length;
         int result;
         if((result = Settings.inflater.inflateReset()) != 0) {
            return result;
         } else {
            if((result = Settings.inflater.inflate(0)) == 1) {
               result = (int)Settings.inflater.totalOut;
            }

            return result;
         }
      }
   }

   // the first byte tells how the rest of the packet is encoded
   public final ByteChunk process(Buffer packet, int size) {
      if(packet != null && packet.length != 0) {
         ByteChunk chunk = null;
         switch(packet.data[0]) {
         case 49:
         case 53:
            chunk = new ByteChunk(packet.data, 1, packet.length - 1);
            break;
         case 54:
            Buffer decoded = httpService.decode(packet.data, 1, packet.length, size);
            // The consumed input array is released before recursing on the decoded buffer.
            packet.data = null;
            chunk = this.process(decoded, size);
            break;
         case 55:
            byte[] inflated = new byte[size];
            int count;
            // Results below 10 other than 1 are treated as failure codes. A result of 1, or one of
            // 10 or more, is taken as the inflated byte count and decoded again.
            if((count = inflateInto(packet, inflated)) < 10 && count != 1) {
               return null;
            } else {
               packet.data = null;
               chunk = this.process(new Buffer(inflated, count), size);
            }
            break;
         case 60:
            Buffer unpacked = mailSession.decode(packet.data, 1, packet.length, size);
            packet.data = null;
            chunk = this.process(unpacked, size);
            break;
         default:
            return null;
         }

         return chunk;
      } else {
         return null;
      }
   }

   /**
    * State 2 makes ProtocolSession read length-prefixed packets rather than relay raw bytes.
    */
   public final int getState() {
      return 2;
   }

   static {
      CalraRel.classLoaded("w");
      httpService = new HttpService();
      mailSession = new MailSession();
   }

   /**
    * Rebuilds both shared decoders, as the static initializer does.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("w");
      httpService = new HttpService();
      mailSession = new MailSession();
   }

   /**
    * Clears the shared decoders; process fails on markers 54 and 60 until they are rebuilt.
    */
   public static void staticSuperCleaningRoutine() {
      httpService = null;
      mailSession = null;
   }
}
