/*
 * Holds area and imsi strings with a list of pns strings.
 */
package lorreren.kalaok.lutongnet.model;

import java.util.ArrayList;

public class PhoneImsiData {
  public String area;
  public String imsi;
  public ArrayList<String> pns;
}
