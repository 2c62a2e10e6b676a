package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads a snapshot of telephony state from the device.
 */
public class DeviceUtils {

private int call_state=0; 
private CellLocation  celLoc=null; 
private String deviceId="";   
private String softVersion="";   
private String msisdn="";   
private List<NeighboringCellInfo> cellInfoLs = null;   
private String netCountryIso="";   
private String netOperator="";   
private String netOperatorName="";   
private int netType=0;   
private int phoneType=0;   
private String simCountryIso="";   
private String simOperator="";   
private String simOperatorName="";   
private String simSerialNumber="";   
private int simState=0;   
private String subscriberId="";   
private String voiceMailAlphaTag="";   
private String voiceMailNumber="";    
private boolean existICC=false;   
private boolean isNetworkRoaming=false; 

/**
 * Private, so every instance has to come from the Context constructor below.
 */
private DeviceUtils(){
	
}
 
 /**
  * Every field is read once, here. Later changes to call state, network or SIM are not seen until
  * a new instance is built.
  */
 public DeviceUtils(Context cxt){
	 TelephonyManager tm = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);   
     //Call State    
     this.call_state=tm.getCallState();    
     //Cell Location.   
     this.celLoc=tm.getCellLocation();    
     //Device ID or IMEI.   
     this.deviceId=tm.getDeviceId();      
     this.softVersion=tm.getDeviceSoftwareVersion();  
     //Device Phone Number. This doesn't always work.   
     this.msisdn=tm.getLine1Number();          
     //Neighboring Cell Information.   
     this.cellInfoLs=tm.getNeighboringCellInfo();  

     //Network Country ISO Code.   
     this.netCountryIso=tm.getNetworkCountryIso();

     //Network Operator.   
     this.netOperator=tm.getNetworkOperator();         
     //Network Operator Name.   
     this.netOperatorName=tm.getNetworkOperatorName();      
     //Network Type.   
     this.netType=tm.getNetworkType();

     //Phone Device Type.   
     this.phoneType=tm.getPhoneType();   
     //SIM Country ISO Code.   
     this.simCountryIso=tm.getSimCountryIso();
     //SIM Operator.   
     this.simOperator=tm.getSimOperator();
     //SIM Operator Name.   
     this.simOperatorName=tm.getSimOperatorName();
     //SIM Serial Number.   
     this.simSerialNumber=tm.getSimSerialNumber();
     //SIM Card State.   
     this.simState=tm.getSimState();
     //SIM Subsciber ID.   
     this.subscriberId=tm.getSubscriberId();
     //SIM Voice Mail Alphanumeric Identifier.   
     this.voiceMailAlphaTag=tm.getVoiceMailAlphaTag();   
     //Voice Mail Number.   
     this.voiceMailNumber=tm.getVoiceMailNumber();
     //ICC card present or not?   
     this.existICC=tm.hasIccCard();
     //Device Currently in roaming or not?   
     this.isNetworkRoaming=tm.isNetworkRoaming();
 }

 /**
  * Constants are listed in the order of their numbered comments, so each ordinal() equals that
  * number, e.g. NETWORK_TYPE_HSDPA.ordinal() is 7. Reordering or inserting entries breaks that
  * match.
  */
 enum NETWORK_TYPE {
     NETWORK_TYPE_UNKNOWN,// 0
     NETWORK_TYPE_GPRS,  // 1
     NETWORK_TYPE_UMTS,  // 2
     NETWORK_TYPE_CDMA,  // 3
     NETWORK_TYPE_EVDO_0, // 4
     NETWORK_TYPE_EVDO_A, // 5
     NETWORK_TYPE_1xRTT, // 6, 
     NETWORK_TYPE_HSDPA, // 7
     NETWORK_TYPE_HSUPA, // 8 
     NETWORK_TYPE_HSPA // 9
 }

}
