/*
 * Maps byte strings to small integer values and finds the longest stored word at a position in a
 * byte array. The constructor inserts each word with its array index as the value, cutting each
 * char down to a byte key. Each node keeps parallel keys and children arrays sorted ascending by
 * signed byte value, so a child lookup can stop early. writeBlock walks from the root along the
 * data and remembers the last node that holds a value. With the words "a" and "ab" and the data
 * "abc" at offset 0, it returns 1.
 */
package unnamed;

import calrarel.CalraRel;

public final class PrefixTrie implements DataSource {
   private TrieNode root = null;

   public PrefixTrie(String[] words) {
      // More than 126 words ends the process, and so does a duplicate word in insert, so stored
      // values stay within 0 to 125.
      if(words.length > 126) {
         System.exit(1);
      }

      this.root = new TrieNode();

      for(int i = 0; i < words.length; ++i) {
         this.insert(words[i], i);
      }

   }

   public PrefixTrie() {
      this.root = new TrieNode();
   }

   /**
    * A missing key grows both arrays by one, appends the key and a new node, then re-sorts. An
    * empty word puts its value on the root. A word ending where a value already sits ends the
    * process.
    */
   private void insert(String word, int value) {
      TrieNode node = this.root;

      for(int i = 0; i < word.length(); ++i) {
         byte key = (byte)word.charAt(i);
         TrieNode next = null;

         int j;
         for(j = 0; j < node.keys.length; ++j) {
            if(node.keys[j] == key) {
               next = node.children[j];
               break;
            }
         }

         if(next == null) {
            byte[] keys;
            System.arraycopy(node.keys, 0, keys = new byte[node.keys.length + 1], 0, node.keys.length);
            node.keys = keys;
            node.keys[node.keys.length - 1] = key;
            TrieNode[] children;
            System.arraycopy(node.children, 0, children = new TrieNode[node.children.length + 1], 0, node.children.length);
            node.children = children;
            node.children[node.children.length - 1] = new TrieNode();
            next = node.children[node.children.length - 1];
            node.sort();
         }

         node = next;
      }

      if(node.value != -1) {
         System.exit(1);
      }

      node.value = value;
   }

   public final byte[] readBlock(int index) {
      return null;
   }

   // returns the value of the longest stored word that prefixes data at offset, or -1
   public final int writeBlock(byte[] data, int offset) {
      TrieNode node = this.root;
      int result = -1;

      TrieNode next;
      int i;
      // Stops at the end of the data or at the first byte with no child. The result keeps the
      // deepest valued node passed, so a longer match replaces a shorter one.
      for(i = offset; i < data.length && (next = node.child(data[i])) != null; ++i) {
         node = next;
         if(next.value != -1) {
            result = next.value;
         }
      }

      return result;
   }

   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("y");
   }

   public static void staticSuperCleaningRoutine() {
   }

   static {
      CalraRel.classLoaded("y");
   }

   private static final class TrieNode {
      public byte[] keys = new byte[0];
      public TrieNode[] children = new TrieNode[0];
      /**
       * -1 marks a node where no word ends.
       */
      int value = -1;
      private byte swapKey;
      private TrieNode swapChild = null;

      /**
       * Keys are sorted, so the scan gives up once a key exceeds the target: with keys {3, 7, 9},
       * a search for 5 stops at 7.
       */
      public final TrieNode child(byte key) {
         for(int i = 0; i < this.keys.length && this.keys[i] <= key; ++i) {
            if(this.keys[i] == key) {
               return this.children[i];
            }
         }

         return null;
      }

      /**
       * Bubble sort that moves keys and children together so each key stays paired with its child.
       * swapKey and swapChild serve as the temporaries.
       */
      public final void sort() {
         boolean swapped = true;
         while(swapped) {
            swapped = false;
            for(int i = 0; i < this.keys.length - 1; ++i) {
               if(this.keys[i] > this.keys[i + 1]) {
                  this.swapKey = this.keys[i];
                  this.swapChild = this.children[i];
                  this.keys[i] = this.keys[i + 1];
                  this.children[i] = this.children[i + 1];
                  this.keys[i + 1] = this.swapKey;
                  this.children[i + 1] = this.swapChild;
                  swapped = true;
               }
            }
         }

      }

      public static void staticClinitSuperClone() {
         CalraRel.classLoaded("bd");
      }

      public static void staticSuperCleaningRoutine() {
      }

      static {
         CalraRel.classLoaded("bd");
      }
   }
}
