/*
 * Holds a fixed array of four attribute resource ids, filled once at class load.
 */
package theme;

public abstract class ThemeAttrs {
   public static final int[] attrIds;

   static {
      int[] ids = new int[]{2130903398, 2130903399, 2130903988, 2130903989};
      attrIds = ids;
   }
}
