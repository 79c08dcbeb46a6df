package com.ralnerex.sdk.domain.account.im;

/**
 * IM networks with a readable name. FBCONNECT and FACEBOOK share the name "Facebook", so a display
 * name does not identify a constant.
 */
public enum IMAccount$IMType
{
   MSN("Windows Live Messenger"),

   FBCONNECT("Facebook"),
    
   FACEBOOK("Facebook"),

   YAHOO("Yahoo"),

   GTALK("GTalk"),

   ICQ("ICQ"),

   AIM( "AIM"),

   MYSPACE("MySpace"),

   HYVES("Hyves"),
   
   RALNEREX("ralneRex"),
   
   XMSA("XMS");

   String displayName;

   IMAccount$IMType(final String _imTypeName){
      this.displayName = _imTypeName;
   }

   public final String getIMTypeName(){
      return this.displayName;
   }
   
   
   /**
    * Matches the constant name ignoring case, not the display name. Returns null when nothing
    * matches, including for null input.
    */
   public static IMAccount$IMType getIMTypeByName(final String name)
   {
      for ( final IMAccount$IMType imType : IMAccount$IMType.values())
      {
         if (imType.name().equalsIgnoreCase(name))
         {
            return imType;
         }
      }
      return null;
   }

   /**
    * Returns the display name, so use name() where the constant identifier is needed.
    */
   @Override
   public final String toString(){
      return this.displayName;
   }
}
