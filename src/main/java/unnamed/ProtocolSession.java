/*
 * A pooled worker thread that serves one connection at a time between a local link and a peer
 * session, then waits to be woken for the next. run holds the session's monitor and loops through
 * processConnection, finish and wait. configure must therefore set link, handler and meter before
 * the thread is notified, or the turn does nothing. Codec state 1 selects relayStream, which
 * frames raw link bytes as packets, may encrypt them, and writes them length-prefixed to the peer.
 * State 2 selects readPackets, which reads length-prefixed packets, handles key and byte-count
 * control packets, and writes decoded payloads to out.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.SecureRandom;

import calrarel.CalraRel;

public final class ProtocolSession extends Thread {
   /**
    * Sent as the handshake opener when Settings.protocolTag is null.
    */
   static byte[] tag;
   protected TrafficStats meter = null;
   protected int index = -1;
   protected ObjectPool pool = null;
   protected RsaCipher cipher = null;
   protected SocketStreams peer = null;
   protected SocketStreams link = null;
   protected SocketListener handler = null;
   protected InputStream input = null;
   protected OutputStream out = null;
   protected Filter codec = null;
   protected String label = null;
   /**
    * Compared with the Settings versions in sendHandshake; any difference makes it send a version
    * packet.
    */
   public byte versionMajor = 100;
   public byte versionMinor = 0;

   private boolean isConfigured() {
      return this.meter != null && this.link != null && this.handler != null;
   }

   public ProtocolSession() {
      this.meter = null;
      this.link = null;
      this.peer = null;
      this.input = null;
      this.out = null;
      this.codec = null;
      this.index = -1;
      this.label = null;
   }

   public final void configure(SocketStreams link, SocketStreams peer, SocketListener handler, Filter codec, String label, RsaCipher cipher) {
      // The meter comes from the handler, so handler must not be null.
      this.meter = handler.stats;
      this.link = link;
      this.peer = peer;
      this.handler = handler;
      this.codec = codec;
      this.label = label;
      this.cipher = cipher;
   }

   /**
    * Leaves codec, label and handler in place; finish clears codec separately.
    */
   private void reset() {
      this.link = null;
      this.peer = null;
      this.out = null;
      this.input = null;
      this.cipher = null;
   }

   public final void setPool(int index, ObjectPool pool) {
      this.index = index;
      this.pool = pool;
   }

   // Lengths below 127 go out as one negated byte, below 32768 as two bytes,
   // otherwise as two zero bytes followed by four bytes.
   private static void writeLength(int length, OutputStream stream, TrafficStats stats) throws IOException {
      // Lengths of 100, 300 and 40000 are written as the byte -100, as 0x01 0x2C, and as 00 00 00
      // 00 9C 40. The count given to stats matches the bytes written.
      if(length < 127) {
         stream.write((byte)(-1 * (255 & length)));
         if(stats != null) {
            stats.addWrite(1);
         }
      } else if(length < 32768) {
         stream.write((byte)(255 & length >> 8));
         stream.write((byte)(255 & length));
         if(stats != null) {
            stats.addWrite(2);
         }
      } else {
         stream.write(0);
         stream.write(0);
         stream.write((byte)(255 & length >> 24));
         stream.write((byte)(255 & length >> 16));
         stream.write((byte)(255 & length >> 8));
         stream.write((byte)(255 & length));
         if(stats != null) {
            stats.addWrite(6);
         }
      }

   }

   /**
    * Synchronized so the wait below can release the monitor; the session stays idle until
    * something notifies it.
    */
   public final synchronized void run() {
      while(true) {
         this.processConnection();
         this.finish();

         try {
            this.wait();
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * IOException, OutOfMemoryError and array index errors end the connection quietly and fall
    * through to the closes. Any other Throwable closes out, input and link, then is rethrown,
    * which ends run's loop and the thread.
    */
   private void processConnection() {
      if(this.isConfigured()) {
         try {
            this.input = this.link.openInput();
            if(this.peer != null) {
               this.out = this.peer.openOutput();
            }

            if(this.codec.getState() == 1) {
               this.relayStream();
            } else if(this.codec.getState() == 2) {
               this.readPackets();
            }
         } catch (IOException e) {
            // streams are closed below
         } catch (OutOfMemoryError e) {
         } catch (ArrayIndexOutOfBoundsException e) {
         } catch (Throwable e) {
            try {
               if(this.out != null) {
                  this.out.close();
               }
            } catch (Exception ignored) {
            }

            try {
               if(this.input != null) {
                  this.input.close();
               }
            } catch (Exception ignored) {
            }

            try {
               if(this.link != null) {
                  this.link.close();
               }
            } catch (Exception ignored) {
            }

            throw e;
         }

         try {
            if(this.out != null) {
               this.out.close();
            }
         } catch (Exception ignored) {
         }

         try {
            if(this.input != null) {
               this.input.close();
            }
         } catch (Exception ignored) {
         }

         try {
            if(this.link != null) {
               this.link.close();
            }
         } catch (Exception ignored) {
         }

      }
   }

   /**
    * Mirrors writeLength. A negative first byte gives its magnitude, and two zero bytes start the
    * four-byte form. Otherwise the two bytes form a 16-bit length, so 0x01 0x2C gives 300. A
    * result of zero or less, or end of stream at the first, second or last byte, gives -1.
    */
   private int readLength() throws IOException {
      byte first = 0;
      int read;
      if((read = this.input.read()) == -1) {
         return -1;
      } else if((first = (byte)(read & 255)) < 0) {
         return -1 * first;
      } else {
         int length;
         if((length = this.input.read()) == 0 && first == 0) {
            byte high = (byte)this.input.read();
            byte upper = (byte)this.input.read();
            byte lower = (byte)this.input.read();
            int last;
            if((last = this.input.read()) == -1) {
               return -1;
            }

            length = high << 24 & -16777216 | upper << 16 & 16711680 | lower << 8 & 0xff00 | (byte)last & 255;
         } else {
            if(length == -1) {
               return -1;
            }

            length = read << 8 & 0xff00 | length & 255;
         }

         return length != 0 && length >= 0?length:-1;
      }
   }

   /**
    * Keeps reading until length bytes have arrived; if the stream ends first, returns -1.
    */
   private int readFully(int length, byte[] buffer) throws IOException {
      int read = 0;

      int total;
      for(total = 0; total < length && (read = this.input.read(buffer, total, length - total)) != -1; total += read) {
         ;
      }

      if(total < length) {
         return -1;
      } else {
         return total;
      }
   }

   /**
    * A packet with marker 62 is decrypted first, but only when the cipher has both a secret and an
    * engine. A null from the codec returns false, which ends readPackets.
    */
   private boolean dispatch(int length, byte[] packet) throws IOException {
      Buffer buffer = new Buffer(packet, length);
      if(packet[0] == 62 && this.cipher != null && this.cipher.secret != null && this.cipher.engine != null) {
         buffer = this.cipher.engine.decryptPacket(buffer);
      }

      ByteChunk chunk;
      if((chunk = this.codec.process(buffer, Settings.maxPacketSize)) == null) {
         return false;
      } else {
         this.out.write(chunk.data, chunk.offset, chunk.length);
         this.meter.addOut(chunk.length);
         chunk.data = null;
         return true;
      }
   }

   /**
    * Gives the pool slot back and reports how many slots are still in use.
    */
   private void finish() {
      this.reset();
      if(this.codec != null) {
         this.codec = null;
      }

      if(this.pool != null) {
         this.pool.release(this.index);
         this.meter.setState(this.pool.inUse());
      }

   }

   /**
    * Writes the tag (counted as 4 bytes), then the identity. A labeled session then sends its
    * name. If the handler is running it also flushes, makes a secret, waits for the peer modulus
    * and sends the encrypted secret. With no cipher it returns early, skipping the version packet
    * and final flush.
    */
   private void sendHandshake() throws IOException {
      if(Settings.protocolTag != null) {
         this.out.write(Settings.protocolTag);
      } else {
         this.out.write(tag);
      }

      this.meter.addWrite(4);
      this.sendIdentity();
      if(this.label != null) {
         this.sendName();
         if(this.handler.running) {
            if(this.cipher == null) {
               return;
            }

            this.out.flush();
            this.exchangeKeys();
            this.sendBytes(this.cipher.encrypt(this.cipher.secret));
         }
      }

      if(this.versionMajor != Settings.majorVersion() || this.versionMinor != Settings.minorVersion() || Settings.bufferSize != Settings.defaultBufferSize) {
         // A four-byte packet with marker 65, the two version bytes and the buffer size in KiB.
         writeLength(4, this.out, this.meter);
         this.out.write(65);
         this.out.write(Settings.majorVersion());
         this.out.write(Settings.minorVersion());
         this.out.write(Settings.bufferSize / 1024);
      }

      if(this.label != null) {
         this.out.flush();
      }

   }

   // Opens the relay session and its reverse session; false when there is none.
   private boolean openRelay() throws IOException {
      // handler.dispatch receives the peer and link in swapped order with a new DecodingCodec. If
      // it returns false, both sides are closed.
      this.peer = HostSelector.openSession(null);
      if(this.peer == null) {
         return false;
      }

      this.out = this.peer.openOutput();
      DecodingCodec decoder = new DecodingCodec();
      if(!this.handler.dispatch(this.peer, this.link, decoder, null, this.cipher)) {
         this.link.close();
         this.peer.close();
         return false;
      }
      this.sendHandshake();
      return true;
   }

   private void relayStream() throws IOException {
      // 1 once the relay is open; unlabeled sessions open it lazily on the first data.
      int connected = 0;
      // a port mapping connects before its client speaks, so a server that speaks first is heard
      if(this.label != null) {
         if(!this.openRelay()) {
            return;
         }

         connected = 1;
      }

      while(true) {
         byte[] packet = null;
         // Blocks for one byte, then takes whatever is already available in one read. For 100
         // available bytes and a maximum of 4096, size is 102 and up to 100 bytes land from index
         // 2. With nothing available, up to 2048 bytes are requested.
         int first = this.input.read();
         Thread.yield();
         int count = -1;
         if(first != -1) {
            int available;
            if((available = this.input.available()) > 0) {
               int size;
               // a byte is left for the mark that RsaEngine.encryptChunk puts before the chunk
               if(available + 3 > Settings.maxPacketSize) {
                  size = Settings.maxPacketSize - 1;
               } else {
                  size = available + 2;
               }

               packet = new byte[size];
               count = this.input.read(packet, 2, size - 2);
            } else {
               packet = new byte[2050];
               count = this.input.read(packet, 2, 2048);
            }

            // Marker 53 goes at index 0 and the first byte at index 1, so the payload runs from
            // index 1.
            packet[0] = 53;
            packet[1] = (byte)first;
         }

         // End of stream on either read ends the relay.
         if(count < 0 || first < 0) {
            return;
         }

         // a plain "GET " request is answered locally
         if(count > 15 && packet[1] == 71 && packet[2] == 69 && packet[3] == 84 && packet[4] == 32) {
            // The request text is the first byte plus the count bytes read after it. If the web
            // interface returns null, the request is relayed like any other data.
            String request = new String(packet, 1, count + 1);
            StringBuffer response;
            if((response = Settings.webInterface.handleRequest(request)) != null) {
               PrintStream stream;
               (stream = new PrintStream(this.link.openOutput())).print(new String(response));
               stream.flush();
               Thread.yield();
               // Leftover input is read off once before the stream is closed.
               if(this.input.available() > 0) {
                  this.input.read(packet);
               }

               stream.close();
               return;
            }
         }

         if(connected == 0) {
            if(!this.openRelay()) {
               return;
            }

            connected = 1;
         }

         // Turns count into the packet length including marker and first byte: 100 read becomes
         // 102, of which 101 are counted as input.
         count += 2;
         this.meter.addIn(count - 1);
         if(this.codec != null) {
            ByteChunk chunk = this.codec.process(new Buffer(packet, count), packet.length);
            if(this.handler.running) {
               // While the handler runs, each chunk is encrypted before framing. A null or
               // oversized chunk ends the relay.
               chunk = this.cipher.engine.encryptChunk(chunk);
            }

            if(chunk == null) {
               return;
            }

            if(chunk.length > Settings.maxPacketSize) {
               return;
            }

            writeLength(chunk.length, this.out, this.meter);
            this.out.write(chunk.data, chunk.offset, chunk.length);
            this.meter.addWrite(chunk.length);
            chunk.data = null;
         }

         this.out.flush();
         Thread.yield();
      }
   }

   /**
    * Uses the two-byte length form with a zero high byte; the length counts the marker 90 plus the
    * identity bytes.
    */
   private void sendIdentity() throws IOException {
      byte[] header;
      (header = new byte[3])[0] = 0;
      header[1] = (byte)(Settings.identity.length + 1);
      header[2] = 90;
      this.out.write(header, 0, header.length);
      this.out.write(Settings.identity, 0, Settings.identity.length);
      this.meter.addWrite(header.length + Settings.identity.length);
   }

   private void exchangeKeys() {
      // The new secret becomes the engine key and is kept on the cipher for sendHandshake to send.
      BigNumber secret = new BigNumber(127, new SecureRandom());
      byte[] bytes = secret.toByteArray();
      this.cipher.engine.setKey(bytes);
      this.cipher.secret = bytes;

      // Polls each second until a marker 64 packet sets cipher.modulus, which readPackets does for
      // any session sharing this cipher. An interrupt returns without a modulus.
      while(this.cipher.modulus == null) {
         try {
            this.wait(1000L);
         } catch (InterruptedException e) {
            return;
         }
      }

   }

   private void readPackets() throws IOException {
      while(true) {
         int length;
         if((length = this.readLength()) == -1) {
            return;
         }

         if(length > Settings.maxPacketSize) {
            return;
         }

         byte[] packet = new byte[length];
         int received;
         if((received = this.readFully(length, packet)) == -1) {
            return;
         }

         // 64 carries the peer's key, 66 a byte count, anything else is payload
         if(packet[0] == 64) {
            if(this.cipher == null) {
               continue;
            }

            // The key is every byte after the marker.
            byte[] key = new byte[received - 1];
            System.arraycopy(packet, 1, key, 0, received - 1);
            this.cipher.modulus = new BigNumber(key);
         } else if(packet[0] == 66) {
            int count = ByteUtils.readInt(packet, 1);
            this.meter.addOut(count);
         } else {
            // Counts the payload plus its length prefix as 1 or 2 bytes, so a 300-byte packet adds
            // 302.
            this.meter.addRead(received + (length < 127?1:2));
            if(this.codec != null) {
               if(!this.dispatch(received, packet)) {
                  return;
               }
            }

            this.out.flush();
         }

         Thread.yield();
      }
   }

   /**
    * Same framing as the identity, with marker 47 while the handler runs and 49 otherwise. A name
    * of 127 bytes or more is not sent.
    */
   private void sendName() throws IOException {
      int length;
      byte[] bytes = this.label.getBytes();
      if((length = bytes.length) < 127 && this.out != null) {
         byte[] packet = new byte[length + 3];
         System.arraycopy(bytes, 0, packet, 3, bytes.length);
         packet[1] = (byte)(length + 1);
         packet[2] = (byte)(this.handler.running?47:49);
         this.out.write(packet, 0, packet.length);
         this.meter.addWrite(packet.length);
      }
   }

   /**
    * Frames the bytes with marker 63 in the two-byte form. Nothing is sent for 127 bytes or more.
    */
   private void sendBytes(byte[] bytes) throws IOException {
      if(bytes.length < 127 && this.out != null) {
         this.out.write(0);
         this.out.write(bytes.length + 1);
         this.out.write(63);
         this.out.write(bytes, 0, bytes.length);
         this.meter.addWrite(3 + bytes.length);
      }

   }

   static {
      CalraRel.classLoaded("v");
      tag = "midp".getBytes();
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("v");
      tag = "midp".getBytes();
   }

   public static void staticSuperCleaningRoutine() {
   }
}
