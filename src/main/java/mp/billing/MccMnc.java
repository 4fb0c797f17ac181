/*
 * Holds two codes, mcc and mnc, as decimal strings, both "0" until set.
 */
package mp.billing;

import com.tormerio.log.Logger2;

public class MccMnc {
   String mcc = "0";
   String mnc = "0";

   public String getMcc() {
      return mcc;
   }

   public void setMcc(String mcc) {
      try {
         // Parsing in base 10 and formatting again drops leading zeros, so "001" is stored as "1";
         // a non-numeric value is logged and the previous value kept.
         this.mcc = String.valueOf(Integer.parseInt(mcc, 10));
      } catch (NumberFormatException e) {
         Logger2.error("MCC must be a number (as string)");
      }
   }

   public int getMccInt() {
      return Integer.parseInt(mcc);
   }

   public void setMnc(String mnc) {
      try {
         this.mnc = String.valueOf(Integer.parseInt(mnc, 10));
      } catch (NumberFormatException e) {
         Logger2.error("MNC must be a number (as string)");
      }
   }

   public String getMnc() {
      return mnc;
   }

   public int getMncInt() {
      return Integer.parseInt(mnc);
   }
}
