/*
 * Describes the group sizes of a masked input and its full length, counting one separator between
 * each pair of groups.
 */
package mp.billing;

public class MaskPattern {
   public final int[] groupSizes;
   public final int maxLength;

   public MaskPattern(final int stepSize, final int totalSize) {
      groupSizes = new int[totalSize];
      // Example: groups of 4 digits, 4 groups give 4*4 + 3 = 19 characters.
      maxLength = stepSize * totalSize + (totalSize-1);
      for (int i=0; i<totalSize; i++) {
         groupSizes[i] = stepSize;
      }
   }

   public MaskPattern(final int[] groupSizes) {
      int len = groupSizes.length-1; // count separators
      for (int groupSize : groupSizes) {
         len += groupSize;
      }
      this.groupSizes = groupSizes;
      maxLength = len;
   }

   public boolean matches(final String text) {
      return true;
   }
}
