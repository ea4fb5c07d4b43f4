/*
 * Defines the fixed set of simple surface storage parameters, each with an internal name, a
 * blank-free form of that name, a message key for display text and an order index. The blank-free
 * name is derived once in the constructor, and fromNoBlanksName matches against it to map parsed
 * names back to constants. Display text is looked up through Messages each time it is requested.
 */
package hms.model.basin.surface;

import hms.Messages;
import hms.model.MethodCategory;
import hms.util.DataTimeUtil;
import hms.model.ComponentType;
import hms.model.NamedElement;

/**
 * Parameters of the simple surface storage method, with their internal names,
 * display keys and order.
 */
public enum SurfaceStorageParameter implements NamedElement {
      INITIAL_STORAGE_DEPTH("Initial Surface Storage Depth", "SimSurfInitialSurfaceStorageDepthKey", 0),
      INITIAL_STORAGE_PERCENT("Initial Surface Storage Percent", "SimSurfInitialSurfaceStoragePercentKey", 1),
      INITIAL_STORAGE_SF("Initial Surface Storage Scale Factor", "SimSurfInitialSurfaceStorage_SFKey", 2),
      STORAGE_CAPACITY("Surface Storage Capacity", "SimSurfSurfaceStorageCapacityKey", 3),
      STORAGE_CAPACITY_SF("Surface Capacity Scale Factor", "SimSurfSurfaceStorageCapacity_SFKey", 4),
      SURFACE_ALBEDO("Surface Albedo", "SimSurfSurfaceAlbedoKey", 5),
      /**
       * UNDEFINED has index -1, which keeps it outside the 0 to 5 ordering of the real parameters.
       */
      UNDEFINED("Undefined", "UndefinedParameterKey", -1); // Returned when a name is not found

      SurfaceStorageParameter(final String internalName, final String displayStringKey, final int orderIndex) {
         this.internalName = internalName;
         this.displayStringKey = displayStringKey;
         this.orderIndex = orderIndex;
         // Derived once from internalName through DataTimeUtil.removeBlanks, so every lookup
         // compares against this stored form.
         this.noBlanksName = DataTimeUtil.removeBlanks(internalName);
      }


      @Override
      public String getInternalName() {
          return internalName;
      }

      /**
       * Gets the name without blanks
       * @return the name in a compatible format
       */
      public String getNoBlanksName() { return noBlanksName; }


      @Override
      public int getIndex() {
          return orderIndex;
      }


      /**
       * Gets the string to be used for the display name
       * @param decorated If true, the display name is prefixed with the method name
       * @return The string
       */
      @Override
      public String getDisplayName(final boolean decorated) {
          String prefix = "";
          if (decorated) {
              // The decorated form is the method's message text, then a hyphen separator, then the
              // parameter's own message text.
              prefix = Messages.getString("USM_Name") + " - ";
          }
          return prefix.concat(Messages.getString(displayStringKey));
      }


   @Override
   public MethodCategory getCategory() {
      return SurfaceMethod.SIMPLE.getCategory();
   }

   private final String internalName;
   private final String noBlanksName;
   private final String displayStringKey;
   private final int orderIndex;


   /**
    * Finds whether a parameter name is valid and gets the SurfaceStorageParameter with that name.
    *
    * @param name The name to search for (with no blanks)
    * @return The parameter if found, otherwise UNDEFINED
    */
   public static SurfaceStorageParameter fromNoBlanksName(final String name) {

      // Scans in declaration order and returns the first case-insensitive match. UNDEFINED is
      // scanned too, so its own name matches it. A null or unknown name matches nothing and falls
      // through to the UNDEFINED return.
      for (SurfaceStorageParameter param : SurfaceStorageParameter.values()) {
         if (param.getNoBlanksName().equalsIgnoreCase(name)) {
            return param;
         }
      }
      return UNDEFINED;
   }
}
