/*
 * Gathers device, screen, locale, app and process facts as strings for reports, and derives a
 * 64-bit device id. getDeviceInfo is the main path: it joins eight environment fields with
 * getDeviceDetail's three telephony and settings ids into one tab-separated record, passing the
 * first seven through delimiterReplace. getDeviceId hashes the same ids through a UUID and MD5
 * into a long. getMemInfo and getLogCatInfo run shell commands and return their text. Many methods
 * catch failures and fall back to "NA", 0 or an empty string.
 */
package yl.util.countly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers with no fields or shared state, so they can be called in any order and from any
 * thread.
 */
class DeviceInfo
{
        static String getOSVersion()
        {
                return android.os.Build.VERSION.RELEASE;
        }
        
        static String getDevice()
        {
                return android.os.Build.MODEL;
        }
        
        /**
         * Combines the telephony device id, SIM serial and Android settings id into one long. Any
         * exception makes the result 0, for example a missing telephony service or a denied
         * phone-state permission.
         */
        static long getDeviceId(Context context)
        {
                long dID = 0;

                try{
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // String concatenation turns a null id into the text "null" before
                        // hashing. The int hashCode is then widened to long with sign extension.
                        long DevIDShort = ("" + tm.getDeviceId()).hashCode();
                        long SerialNum = ("" + tm.getSimSerialNumber()).hashCode();
                        
                        String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        long uuidHash = androidId.hashCode();
                        
                        // Shifts the device id hash into the high 32 bits and ORs in the SIM
                        // serial hash's low 32 bits, masked so that its sign extension does not
                        // fill the high half.
                        long lDeviceID = (DevIDShort << 32) | (SerialNum & 0xFFFFFFFFL) ;
                        
                        // The settings-id hash becomes the most significant 64 bits and lDeviceID
                        // the least, so all three inputs shape the UUID text hashed below.
                        UUID deviceUuid = new UUID(uuidHash, lDeviceID);
                        // A fixed constant is appended before hashing, so changing it changes
                        // every id this method produces.
                        String senddata =  deviceUuid.toString() + "qazwsxedcrfvtgbyhnujmik,ol.p;/qwertyuiopasdfghjkl;'zxcvbnm,./";
                        
                        // MD5 
                        MessageDigest md;
                        // Failure to get the digest throws into the catch below, leaving the
                        // result 0.
                        md = MessageDigest.getInstance("MD5"); 
                        // getBytes uses the platform default charset.
                        md.update(senddata.getBytes()); 
                        byte[] m = md.digest();
                        
                        // Keeps only the first 8 of the 16 digest bytes. flip sets the limit to 8
                        // and the position to 0, so getLong reads them big-endian; bytes 01 02 03
                        // 04 05 06 07 08 give 0x0102030405060708.
                        ByteBuffer buf = ByteBuffer.allocate(8);
                        buf.put(m, 0, 8);
                        buf.flip();
                        
                        dID = buf.getLong();
                }catch (Exception e) {
                }


                return dID;
        }

        /**
         * Returns IMEI, SIM serial and settings id joined by tabs. Each starts as "NA", and an
         * exception keeps values already read, so a device without telephony gives "NA\tNA\t"
         * followed by the settings id.
         */
        static String getDeviceDetail(Context context)
        {
                String tmIMEI = "NA" ;
                String androidId = "NA";
                String tmSerial = "NA" ;
                try{
                        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                        
                        if(androidId==null || androidId.length()<=0)
                        	androidId = "NA" ;
                        
                        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // Must come before the serial lookup, so a failure here leaves both
                        // telephony fields "NA".
                        tmIMEI = tm.getDeviceId();
                        
                        if(tmIMEI==null || tmIMEI.length()<=0)
                        	tmIMEI = "NA" ;
                        
                        
                        tmSerial = tm.getSimSerialNumber();
                        
                        if(tmSerial==null || tmSerial.length()<=0)
                        	tmSerial = "NA" ;
                        
                }catch (Exception e) {
                }

                StringBuilder detail = new StringBuilder();
				detail.append(tmIMEI);
				detail.append("\t");
				detail.append(tmSerial);
				detail.append("\t");
				detail.append(androidId);
                return detail.toString();
        }
        
        /**
         * Width and height in pixels of the default display, such as "1080x1920". Any Throwable,
         * including a missing window service, leaves "NA".
         */
        static String getResolution(Context context)
        {
                String resolution = "NA";
                try {
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					DisplayMetrics metrics = new DisplayMetrics();
					display.getMetrics(metrics);
					resolution = metrics.widthPixels + "x" + metrics.heightPixels;
				} catch (Throwable t) {
				}
                return resolution ;
        }
        
        /**
         * Maps the exact densityDpi value to a bucket label. A value not among the eight cases,
         * such as 560, leaves the empty string.
         */
        static String getDensity(Context context)
        {
                String density= "";
    			/** screen density 
    			* 120dpi = 0.75 
    			* 160dpi = 1 (default) 
    			* 213dpi = 1.33 
    			* 240dpi = 1.5 
    			* 320dpi = 2 
    			* 400dpi = 2.5 
    			* 480dpi = 3 
    			* 640dpi = 4 */ 
    			
    			DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
    			switch(dm.densityDpi){ 
    			case DisplayMetrics.DENSITY_LOW: 
    				density = "LDPI"; 
    			break; 
    			case DisplayMetrics.DENSITY_MEDIUM: 
    				density = "MDPI"; 
    			break; 
    			case DisplayMetrics.DENSITY_TV: 
    				density = "TVDPI"; 
    			break; 
    			case DisplayMetrics.DENSITY_HIGH: 
    				density = "HDPI"; 
    			break;
    			case DisplayMetrics.DENSITY_XHIGH: 
    				density = "XHDPI"; 
    			break;
    			// The 400 dpi bucket is labelled "XMHDPI".
    			case DisplayMetrics.DENSITY_400: 
    				density = "XMHDPI"; 
    			break;
    			case DisplayMetrics.DENSITY_XXHIGH: 
    				density = "XXHDPI"; 
    			break;
    			case DisplayMetrics.DENSITY_XXXHIGH: 
    				density = "XXXHDPI"; 
    			break; 
    			
    			} 

                return density;
        }
        
        /**
         * Returns "NA" when there is no telephony service or the operator name is null or empty.
         */
        static String getCarrier(Context context)
        {
                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                
                String carrierName = "NA";
                
                if(manager != null)
                {
                        carrierName = manager.getNetworkOperatorName();
                        if(carrierName == null || carrierName.length()==0)
                        {
                                carrierName = "NA";
                        }
                }
                
                return carrierName;
        }
        
        /**
         * Joins language and country, such as "en_US". An empty country gives "en_".
         */
        static String getLocale()
        {
                Locale loc = Locale.getDefault();
                
                return loc.getLanguage() + "_" + loc.getCountry();
        }
        
        /**
         * Returns the versionCode as decimal text, or "NA" if the package lookup fails.
         */
        static String getAppVersion(Context context)
        {
                String result = "NA";

                try
                {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        result = Integer.toString(pi.versionCode);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                        // Should never happen
                }
                
                return result;
        }

        public static int getAPILevel() {
        return android.os.Build.VERSION.SDK_INT;
}
        
        /**
         * Runs "dumpsys meminfo <pid>" for this process and returns its standard output, with each
         * line ending in a newline. An IOException returns whatever was read before it, possibly
         * nothing.
         */
        static String getMemInfo()
        {
                StringBuilder mem = new StringBuilder();

                try{
                        List<String> cmds = new ArrayList<String>();
                        cmds.add("dumpsys");
                        cmds.add("meminfo");
                        cmds.add(Integer.toString(android.os.Process.myPid()));

                        java.lang.Process process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
                        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                        for(String line = in.readLine(); line != null; line = in.readLine()) {
                                mem.append(line);
                                mem.append("\n");
                        }
                        in.close();
                        process.destroy();
                } catch (IOException e) {
                }

                return mem.toString();
        }
        
        /**
         * Produces newline-ended key=value lines, such as "id=1\nname=main\npriority=5\n", and
         * "NA" for a null thread.
         */
        static String getThreadInfo(Thread thread)
        {
                StringBuilder info = new StringBuilder();
                
                if(thread != null)
                {
                        info.append("id=");
                        info.append(thread.getId());
                        info.append("\n");
                        info.append("name=");
                        info.append(thread.getName());
                        info.append("\n");
                        info.append("priority=");
                        info.append(thread.getPriority());
                        info.append("\n");
                        // getThreadGroup returns null once the thread has died, so the group line
                        // is then left out.
                        if(thread.getThreadGroup() != null)
                        {
                                info.append("group=");
                                info.append(thread.getThreadGroup().getName());
                                info.append("\n");
                        }
                }
                else
                {
                        info.append("NA");
                }
                
                return info.toString();
        }
        
        
        /**
         * Runs logcat with the caller's arguments and returns up to lines-1 output lines. When
         * filterPid is set, only lines carrying this process's id marker are kept. Any exception,
         * including a null otherParams or a non-numeric -t value, returns what was collected so
         * far.
         */
        static String getLogCatInfo(boolean filterPid, String[] otherParams)
        {
                StringBuilder info = new StringBuilder();

                try{
                        String pid = null;
                        if(filterPid)
                        {
                                int iPid = android.os.Process.myPid();
                                if(iPid>0)
                                {
                                        // The marker is the whole process id field of logcat's
                                        // brief format, padded to 5, e.g. "( 1234):" in
                                        // "D/Tag( 1234): msg".
                                        pid = String.format(Locale.US, "(%5d):", iPid);
                                }
                        }
            
                        List<String> cmds = new ArrayList<String>();
                        cmds.add("logcat");

                        // Read cap used when the arguments have no -t.
                        int lines = 512;
                        List<String> plist = new ArrayList<String>(Arrays.asList(otherParams));
                        // The number after -t replaces the cap, so "-t 100" reads at most 99
                        // lines.
                        int indexT = plist.indexOf("-t");
                        if(indexT > -1 && indexT < plist.size())
                        {
                                lines = Integer.parseInt(plist.get(indexT+1));
                                if(DeviceInfo.getAPILevel()<8)
                                {
                                        // The value is removed before the flag so the flag's index
                                        // is still valid for the second removal.
                                        plist.remove(indexT+1);
                                        plist.remove(indexT);
                                        plist.add("-d");     // logcat before API 8 does not support the line number argument -t
                                }
                        }
                        cmds.addAll(plist);

                        final java.lang.Process process = Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
                        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

                        // Discards standard error on its own thread so a full error pipe cannot
                        // stall logcat while standard output is read here.
                        Thread drainErr = new Thread(new Runnable()
                            {
                                    public void run()
                                    {
                                            try
                                            {
                                                    InputStream err = process.getErrorStream();
                                                    byte[] temp = new byte[1024];
                                                    // read returns -1 at end of stream, which ends the
                                                    // loop.
                                                    while((err.read(temp)) >= 0){}
                                            }
                                            catch (Exception ex)
                                            {

                                            }
                                    }
                            });

                        drainErr.start();

                        // Pre-decrement runs the loop lines-1 times: 512 gives at most 511 reads.
                        // It counts lines read, not lines kept, so filtering can return far fewer.
                        while (--lines > 0)
                        {
                                String line = in.readLine();
                                // End of stream, for example after a "-d" dump finishes before the
                                // cap.
                                if (line == null)
                                {
                                        break;
                                }
                                // keep only lines of this process when filtering
                                if (pid == null || line.contains(pid))
                                {
                                        info.append(line);
                                        info.append("\n");
                                }
                        }
                        // Ends a logcat still running past the lines read, which also ends the
                        // drain thread.
                        in.close();
                        process.destroy();
                }catch (Exception e) {
                }

                return info.toString();
        }

        /**
         * Changes tab to '#' and newline to '^' so a value cannot split the record: "a\tb\nc"
         * becomes "a#b^c". value must be non-null.
         */
        static String delimiterReplace(String value)
        {
				String replaced = value.replace('\t', '#') ;

				replaced = replaced.replace('\n', '^') ;

                return replaced ;
        }
        
        /**
         * Builds one tab-separated record of 11 fields: model, OS, OS version, carrier,
         * resolution, density, locale, app version, then the three ids from getDeviceDetail.
         */
        static String getDeviceInfo(Context context)
        {
                StringBuilder detail = new StringBuilder();
                
                detail.append(getDevice());
                detail.append("\t");
                detail.append(delimiterReplace(getOS()));
                detail.append("\t");
                detail.append(delimiterReplace(getOSVersion()));
                detail.append("\t");
                detail.append(delimiterReplace(getCarrier(context)));
                detail.append("\t");
                detail.append(delimiterReplace(getResolution(context)));
                detail.append("\t");
                detail.append(delimiterReplace(getDensity(context)));
                detail.append("\t");
                detail.append(delimiterReplace(getLocale()));
                detail.append("\t");
                detail.append(delimiterReplace(getAppVersion(context)));
				detail.append("\t");
				// getDeviceDetail adds its own tabs, making its three ids fields 9 to 11 of the
				// record.
				detail.append(getDeviceDetail(context));
                
                return detail.toString();
        }
        
        /**
         * Fixed OS name, used as the second field of getDeviceInfo.
         */
        static String getOS()
        {
                return "Android";
        }
}
