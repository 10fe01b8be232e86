/*
 * Manages a command-line session with a device to read, install and uninstall feature licenses.
 * Each license operation calls initCli to log in, then either sends one command or steps through a
 * run of prompts with telnetWrite and telnetRawRead, and logs out before returning; every catch
 * block also logs out before rethrowing a CfgMgrException with a numeric code. Table output from
 * "show licenses" and "show licenses uninstalled" is parsed by finding the header row, taking
 * column offsets from the underline row after it, and slicing each data row at those offsets into
 * FeatureInfo objects. Subclasses change the expected reply text through
 * getLicensesHardwareIdOutput and getDelimiters.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cfgmgr.drivers.CfgMgrProteusDevObj;
import com.hp.nis.cfgmgr.drivers.FeatureInfo;
import com.hp.nis.cli.AbstractCliProteus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmCliProteusDriver extends AbstractCliProteus implements
		CfgMgrProteusDevObj {

	protected static final String STR_NOPAGE = "no page";

	protected static final String STR_ENABLE = "en";
	
	/**
	 * The <package> placeholder is replaced with the feature name through replaceFirst before the
	 * command is sent.
	 */
	protected static final String STR_LICENSES_HWID = "licenses hardware-id <package>";
	
	/**
	 * Label that comes before the hardware ID in the reply; parseHardwareID puts the feature name
	 * in place of <package-name> and keeps what follows.
	 */
	protected static final String STR_LICENSES_HWID_OUTPUT = "The hardware Id for package \"<package-name>\" is";

	protected static final String STR_LICENSES_UNINST_OUTPUT = "Uninstall verification key for package \"<package-name>\" is";

	protected static final String STR_SH_LICENSES = "show licenses";

	protected static final String STR_INSTALL_LICENSE = "licenses install <package> <key>";
	
	protected static final String STR_UNINSTALL_LICENSE = "licenses uninstall <package>";

	/**
	 * Its table has the feature in the first column and the uninstall key in the second;
	 * parseLicensesUninstalled reads it.
	 */
	protected static final String STR_SH_UNINSTALLED = "show licenses uninstalled";
	

	public CmCliProteusDriver() {
	}

	public CmCliProteusDriver(DevID devid, TracerIF t, PropertyDB privateData)
			throws CfgMgrException {
		super(devid, t, privateData);
	}

	public CmCliProteusDriver(DevID devid) throws CfgMgrException {
		super(devid, null, null);
	}

	/**
	 * Only stores the property DB in the inherited m_privateData; it opens no session.
	 */
	public void initialize(PropertyDB propertyDet) {
		m_privateData = propertyDet;
	}

	/**
	 * Claims the device unless the value from getString(15) splits on dots into at least three
	 * parts and the second part parses to a number above 14, e.g. "a.15.0" gives false and
	 * "a.14.0" gives true; a null value, fewer than three parts or a non-numeric second part all
	 * leave it true.
	 */
	public boolean myDevice(DeviceDataIF devIf) {
		String fwVer = devIf.getString(15);
		boolean ret = true;
		if (fwVer != null) {
			String[] vers = fwVer.split("[.]");
			if (vers != null && vers.length >= 3)
				try {
					int ver = Integer.parseInt(vers[1]);
					if (ver > 14)
						ret = false;
				} catch (Exception ex) {

				}
		}
		return ret;
	}

	public int getVersion() {

		return 1;
	}

	/**
	 * Every license method calls this first, so each one opens a fresh login; the caller must log
	 * out afterwards. A missing tracer is replaced by the console RunnerTracer. A CfgMgrException
	 * from init or login becomes code 8, and an IO or other failure logs out and becomes code 0.
	 */
	public void initCli(DevID devId, TracerIF t) throws CfgMgrException {
		if (t == null)
			m_t = new RunnerTracer();
		else
			m_t = t;

		m_t.trace(8, "CmCliProteusDriver::initCli called");
		try {
			super.init(devId, m_t);
			m_t.trace(8, "CmCliProteusDriver::Finished calling base class init");
			m_t.trace(8, "CmCliProteusDriver::before calling login"+ devId.getAddress().getHostAddress());
			loginAuthenticate();
			m_t.trace(8, "CmCliProteusDriver::after calling login");
		} catch (CfgMgrException cme) {
			throw new CfgMgrException("Failed connecting to the device",
					8);
		} catch (IOException ioe) {
			logout();
			throw new CfgMgrException("Error in initialization ",
					0);
		} catch (Exception ue) {
			logout();
			throw new CfgMgrException("Error in initialization ",
					0);
		}
	}
	
	public String commit() throws CfgMgrException {
		
		return sendCLICommand("write memory");
	}
	
	/**
	 * Manual run against the address in the first argument, or a built-in one: it prints the
	 * hardware ID, lists licenses and tries an uninstall, ignoring any failure of the uninstall.
	 */
	public static void main(String[] arg) throws Exception {

		DevID devId = new DevID(InetAddress.getByName(arg.length > 0 ? arg[0] : "10.250.100.150"),
				"tokra");
		devId.setCliParameters("admin", "password", "admin",
				"password", "");
		devId.setCliTimeout(9000);

		CmCliProteusDriver cli = new CmCliProteusDriver(devId);
		cli.loginAuthenticate();

		String hwid=cli.getLicensesHardwareID(devId, "premium-edge");
		System.out.println("hwid is - " + hwid);
		FeatureInfo[] f = cli.getLicenses(devId);
		
		for(int i=0; i< f.length; i++) {
            f[i].printAll();
		}
		
		try {
		    String res=cli.unInstallLicenses(devId, "premium-edge", true);
			System.out.println("uninstall key is ---"+res);
		} catch (Exception e) {
			
		}
		
		cli.logout();

	}
	
	// Returns the start offset of every whitespace-separated token in the response
	protected int[] tokenDelimFind(String response) throws Exception {
		// Each search begins after the end of the previous token, so repeated tokens get distinct
		// offsets; e.g. "__ ___" gives [0, 3]. A blank or empty response gives an empty array.
		StringTokenizer strTokenizer = new StringTokenizer(response);
		String token = "";
		String remainingResponse=response;

		int[] offsets=new int[strTokenizer.countTokens()];
		int count=0;
		int prevcount=0;
		
		while (strTokenizer.hasMoreTokens()) {
			token = strTokenizer.nextToken();
			
			offsets[count] = prevcount+remainingResponse.indexOf(token);
			prevcount = offsets[count]+token.length();
			remainingResponse = remainingResponse.substring(remainingResponse.indexOf(token)+token.length());
			count++;
		}

		return(offsets);
	}
	

	/**
	 * Codes thrown: 35 when the reply reports out of memory, 34 for invalid input, 38 when a key
	 * is already installed. The session is closed before parsing, so a parse failure (code 0)
	 * comes after logout.
	 */
	public String getLicensesHardwareID(DevID devid, String feature)throws CfgMgrException {	
		try{
			initCli(devid,null);
			String cmd = STR_LICENSES_HWID.replaceFirst("<package>",feature);		
			String res = sendCLICommand(cmd);	
            if (res.indexOf("Out of memory")!=-1)
            {
              	logout();
               	throw new CfgMgrException("Error retrieving Hardware Id  ",35);
            }
            if (res.indexOf("Invalid input:")!=-1) {
            	logout();
            	throw new CfgMgrException("Error retrieving Hardware Id  ",34);    	
            }
            if (res.indexOf("License Key already installed, can't generate Hardware Id")!=-1) {
                logout();
                throw new CfgMgrException("Error retrieving Hardware Id  ",38); 
                
            }
            logout(); 
            return (parseHardwareID(res, feature));
		}
		catch (CfgMgrException ex) {
		      try{logout();}catch(Exception e){}
		      throw ex;
		}
		catch (IOException ioe) {
			try{logout();}catch(Exception e){}
			throw new CfgMgrException(ioe.getMessage(),0);	
		}
		catch (Exception e) {
			try{logout();}catch(Exception e1){}
			throw new CfgMgrException(e.getMessage(),0);
		}
	}
	
	/**
	 * Hook overridden by the T5 driver, whose reply uses a different label.
	 */
	protected String getLicensesHardwareIdOutput() {
		return STR_LICENSES_HWID_OUTPUT;
	}

	/**
	 * Takes the text after the label, turns line breaks into "$" markers, drops everything up to
	 * and including the first marker (the rest of the label line), then turns the other markers
	 * back into spaces. Example: ":\r\nABCD" after the label becomes ":$ABCD" and then "ABCD".
	 * With no line break, indexOf gives -1, so nothing is dropped.
	 */
	private String parseHardwareID(String response, String feature)throws CfgMgrException {
        String res="";
       	try
    	{
	        String output = getLicensesHardwareIdOutput().replaceFirst("<package-name>",feature);
	        res = response.substring(response.indexOf(output)+output.length(), response.length()).trim();	        
	        res = res.replaceAll("\r\n|\n","\\$"); 
	        res = res.substring(res.indexOf("$")+1,res.length());
	        res = res.replaceAll("\\$"," ").trim();
	    }
	    catch(Exception e) {
	    	throw new CfgMgrException("Error retrieving Hardware Id  ",0);
	    }	    
	    System.out.println("Parse hardware id response is "+res);
	    return res;
	}
	
	/**
	 * The output is parsed after logout, so the session is closed even if parseLicenses throws.
	 */
	public FeatureInfo[] getLicenses(DevID devid)throws CfgMgrException{
		   
		try{
			initCli(devid,null);
			String res = sendCLICommand(STR_SH_LICENSES);
			logout();
			return(parseLicenses(res));
		}
		catch (CfgMgrException ex) {
		      	try{logout();}catch(Exception e){}
		      	throw ex;
		} 
		catch (IOException ioe) {
			try{logout();}catch(Exception e){}
			throw new CfgMgrException(ioe.getMessage(),0);
					
		}
		catch (Exception e) {
			try{logout();}catch(Exception e1){}
		    throw new CfgMgrException(e.getMessage(),0);
		}
		
	}		
	
	/**
	 * Lines are split on "\r" only, so each line keeps its leading "\n". This is harmless because
	 * the underline line keeps it too, so offsets from tokenDelimFind line up with the data rows.
	 */
	public FeatureInfo[] parseLicenses(String response) throws CfgMgrException {
			
		FeatureInfo[] result = null;
		
		try{
           Vector featureList = new Vector();		   
		   StringTokenizer strTokenizer = new StringTokenizer(response, "\r");
		   String res="";
		   String delim ="Feature";
		   String delim2 = "Group";
		   
		   boolean access=false;
		   String feature ="";
		   String status="";
		   int licStatus=0;
		   // Reads the words of each line two at a time and stops at the first line where a pair
		   // is "Feature" followed by "Group", in any case; if no such line exists the tokenizer
		   // runs out and an empty array is returned.
		   while(strTokenizer.hasMoreElements()) {		   				   			   
			   res = strTokenizer.nextToken();
			   StringTokenizer strTokenizerLine = new StringTokenizer(res);
			   while (strTokenizerLine.hasMoreElements()){
				   feature = strTokenizerLine.nextToken();
				   if (strTokenizerLine.hasMoreElements()){
					   status=strTokenizerLine.nextToken();
				   }
				   if ((feature.equalsIgnoreCase(delim)) && (status.equalsIgnoreCase(delim2))){
					   access = true;
					   break;
				   }
			   }
			   if (access) break;
		   }
		   
		   if (strTokenizer.hasMoreElements())    //skipping the underscores line
		   {		 
			   res=strTokenizer.nextToken();
			   
			   
				// Offsets of the underline's dash runs are the column starts. Example: "\n____
				// ______" gives [1, 7], so the row "\nfoo   Installed" yields name "foo" from
				// offsets 1 to 7 and status "Installed" from offset 7 on.
				int[] position = tokenDelimFind(res);
				while (strTokenizer.hasMoreElements()) {
				   
				   res=strTokenizer.nextToken();
				   StringTokenizer strTokenizerLine = new StringTokenizer(res);
				   FeatureInfo f1 = new FeatureInfo();
				   int i=0;
				   if (!strTokenizerLine.hasMoreElements()) // an empty line ends the table
					   break;
				   // only rows with a feature group and an install status are parsed
				   while (strTokenizerLine.hasMoreElements() && i < position.length
						   && strTokenizerLine.countTokens()>=2
						   && (res.contains("Install") || res.contains("Uninstalled") || res.contains("Permanent"))) {
						   // The first column runs up to the start of the second; the status is
						   // everything from the second column to the end of the line, so with a
						   // two-column underline each row yields one FeatureInfo.
						   feature = res.substring(position[i],position[i+1]);					   
						   i++;					   					  	        	    
						   
						   f1.setFeatureName(feature.trim());
						   
						   status=res.substring(position[i]).trim();
						   i++;   
						   
						   // Maps Not Installed to 0, Installed to 1, Uninstalled to 2 and
						   // Permanent to 3. Any other text keeps the value set for the previous
						   // row, or 0 before the first.
						   if (status.equalsIgnoreCase("Not Installed")){
								licStatus=0;
						   }
						   else if (status.equalsIgnoreCase("Installed"))
							   {
									licStatus=1;
							   }
								 else if (status.equalsIgnoreCase("Uninstalled"))
								     {
									  licStatus=2;
	                   			     }
									  else if (status.equalsIgnoreCase("Permanent"))
									     {
										  licStatus=3;
		                   			     }
						  f1.setLicenseStatus(licStatus);
						  
						  featureList.add(f1);
				   }   
				}		 
			}
		// Copies the Vector into a typed array; it is empty when the header was not found or no
		// row passed the filter.
		result = new FeatureInfo[featureList.size()];
		for ( int i = 0; i < featureList.size(); i++ ) {
		    result[i] = (FeatureInfo)featureList.elementAt(i);
		}
		
		} catch (Exception e) {
			
			// Any parse error, including a bad substring offset, is wrapped with code 0.
			throw new CfgMgrException(e.getMessage(),0);
		}
		return(result);
		
	 }	   

	/**
	 * Runs an interactive dialog: send the install command, confirm the reboot prompt with "y",
	 * then read the reply. If it is the save prompt, answer from savecfg and read again.
	 * Invalid-key messages throw code 37, and other failures throw code 0. Sentinel adding is
	 * turned off for the raw reads and turned back on just before the normal logout.
	 */
	public void installLicenses(DevID devid, String feature, String lkey,boolean savecfg)throws CfgMgrException{
		
		try {
			initCli(devid,null);
			String cmd = STR_INSTALL_LICENSE.replaceFirst("<package>", feature);
		    cmd = cmd.replaceFirst("<key>",lkey);

			String res = "";
			int i = 0;
			Pattern[] currentPattern = new Pattern[1];
			currentPattern[i++] = Pattern
			.compile("[a-zA-z_0-9 ]*Device will be rebooted, do you want to continue [y/n]?");
			Matcher matcher = null;
            setAddSentinal(false);
			trace(5, "CmCliProteusDriver::Sending CMD:" + cmd);

			telnetWrite(cmd +"\r");

			// A null reply or any reply without the reboot confirmation ends the install with code
			// 0.
			res = telnetRawRead(currentPattern);
			if (res == null) {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error setting license  ",
						0);
			}
			matcher = currentPattern[0].matcher(res);
			if (matcher.find())
				telnetWrite("y");
			else {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error setting license  ",
						0);
			}
            
			i = 0;
			// The last, empty pattern matches any text, so any non-null reply that is not one of
			// the invalid-key messages counts as success.
			currentPattern = new Pattern[5];
			currentPattern[i++] = Pattern
			.compile("[a-zA-z_0-9 ]*Do you want to save current configuration [y/n/^C]?");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Invalid license.");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*License Key is invalid.");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Rebooting the System");
			currentPattern[i++] = Pattern.compile("");

			res = telnetRawRead(currentPattern);
			if (res == null) {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error setting license  ", 0);
			}

			matcher = currentPattern[0].matcher(res);
			
			// savecfg decides whether the current configuration is saved before the reboot.
			if (matcher.find()) {
				if (savecfg)
					telnetWrite("y");
				else
					telnetWrite("n");
				i=0;
				currentPattern = new Pattern[4];	
				currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Invalid license.");
				currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*License Key is invalid.");
				currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Rebooting the System");
				currentPattern[i++] = Pattern.compile("");
				
				res=telnetRawRead(currentPattern);
				// A null reply after answering the save prompt is not treated as a failure; the
				// method goes on to log out normally.
				if (res != null)
				{
					matcher = currentPattern[0].matcher(res);
					if (matcher.find())	{
						res = "Failure:";
						logout();
						throw new CfgMgrException("Error setting license  ", 37);
					}
					matcher = currentPattern[1].matcher(res);
					if (matcher.find()) {
						res = "Failure:";
						logout();
						throw new CfgMgrException("Error setting license  ", 37);
					}
					matcher = currentPattern[2].matcher(res);
					if (matcher.find()) {
						
					} else {
						matcher = currentPattern[3].matcher(res);
						if (matcher.find()) {

						} else {
							res = "Failure:";
							logout();
							throw new CfgMgrException("Error setting license  ", 0);
						}
					}
				}
			} else {
				matcher = currentPattern[1].matcher(res);
				if (matcher.find()) {
					res = "Failure:";
					logout();
					throw new CfgMgrException("Error setting license  ", 37);
				}

				matcher = currentPattern[2].matcher(res);
				if (matcher.find()) {
					res = "Failure:";
					logout();
					throw new CfgMgrException("Error setting license  ", 37);
				}

				matcher = currentPattern[3].matcher(res);
				if (matcher.find()) {
					
				} else {
					matcher = currentPattern[4].matcher(res);
					if (matcher.find()) {

					} else {
						res = "Failure:";
						logout();
						throw new CfgMgrException("Error setting license  ", 0);
					}
				}
			}
			setAddSentinal(true);
			logout();
		} catch (CfgMgrException ex) {
			try{logout();}catch(Exception e){}
			throw ex;
		} catch (IOException ioe) {
			try{logout();}catch(Exception e){}
			throw new CfgMgrException(ioe.getMessage(),0);

		} catch (Exception e) {

			try{logout();}catch(Exception e1){}
			throw new CfgMgrException(e.getMessage(),0);
		}
	}
	
	
	/**
	 * Markers around the uninstall key in the reboot reply: the key is the text starting one
	 * character after the end of the first marker, up to the start of the second, then trimmed.
	 */
	protected String[] getDelimiters() {
		String[] delimarray=new String[2];
		delimarray[0]="following uninstall verification key:";
		delimarray[1]="Press any key to reboot...";
		
		return delimarray;
		
	}
	
	/**
	 * Confirms the reboot prompt and then reads the reply. If it says the key is not installed,
	 * the key is looked up in the uninstalled-licenses table. At the save prompt the answer comes
	 * from savecfg and the reply is read again. At the reboot prompt the key is cut out between
	 * the getDelimiters markers and a carriage return is sent.
	 */
	public String unInstallLicenses(DevID devid, String feature, boolean savecfg)throws CfgMgrException{

		String uninstallKey = "";
		String delim="";
		String delim2=""; 
		String[] delimarray=getDelimiters();
		delim=delimarray[0];
		delim2=delimarray[1];
		
		try {
			initCli(devid,null);
			String cmd = STR_UNINSTALL_LICENSE.replaceFirst("<package>", feature);
		    String res = "";
			int i = 0;
			Pattern[] currentPattern = new Pattern[1];
			currentPattern[i++] = Pattern
			.compile("[a-zA-z_0-9 ]*Device will be rebooted, do you want to continue [y/n]?");
			Matcher matcher = null;
            setAddSentinal(false);
			trace(5, "CmCliProteusDriver::Sending CMD:" + cmd);

			telnetWrite(cmd +"\r");

			res = telnetRawRead(currentPattern);
			if (res == null) {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error while unlicensing  ",
						0);
			}
			matcher = currentPattern[0].matcher(res);
			if (matcher.find())
				telnetWrite("y");
			else {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error while unlicensing  ",
						0);
			}
            
			i = 0;
			currentPattern = new Pattern[3];
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*License Key is not installed.");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Do you want to save current configuration [y/n/^C]?");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Press any key to reboot...");

			res = telnetRawRead(currentPattern);
			if (res == null) {
				res = "Failure:";
				logout();
				throw new CfgMgrException("Error while unlicensing  ", 0);
			}
			
			
			matcher = currentPattern[0].matcher(res);
			// The feature is already uninstalled, so the stored key is looked up. Logout must come
			// first because getUninstalledLicenseKeys opens its own session through initCli. A
			// feature name missing from that table throws code 36.
			if (matcher.find()) {
			  	res="Failure:";
			  	setAddSentinal(true);
			  	logout(); 
			  	FeatureInfo[] f = getUninstalledLicenseKeys(devid);
			  	for(int fi=0;fi<f.length;fi++){
			  		FeatureInfo finfo=f[fi];
			  		if (finfo.getFeatureName().equalsIgnoreCase(feature)){
			  		    uninstallKey=finfo.getUninstallKey();
			  		    System.out.println("Unuinstall key got while uninstalling "+uninstallKey);
			  		    return uninstallKey;
			  		}
			  	}
			  	throw new CfgMgrException("Error while unlicensing  ",36);
				
			}
			
			matcher = currentPattern[1].matcher(res);
			if (matcher.find()) {
				if (savecfg)
					telnetWrite("y");
				else
					telnetWrite("n");
			} else {
				matcher = currentPattern[2].matcher(res);
				if (matcher.find()) {
					// Example: "...following uninstall verification key: K1\r\nPress any key to
					// reboot..." yields "K1". The extra 1 skips the space after the colon.
					uninstallKey= res.substring(res.indexOf(delim) + delim.length()+1, res.indexOf(delim2)).trim();
					System.out.println("uninstallkey got from parsing the response" +uninstallKey);
					telnetWrite("\r");
					setAddSentinal(true);
					logout();
					return uninstallKey;
				
				}
				else{
					res="Failure:";
				    logout();  
				    throw new CfgMgrException("Error while unlicensing  ",0);
				    }
			}
			
			i=0;
			currentPattern = new Pattern[2];
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*License Key is not installed.");
			currentPattern[i++] = Pattern.compile("[a-zA-z_0-9 ]*Press any key to reboot...");
			res = telnetRawRead(currentPattern);
			// A null reply here skips both checks and the method returns the key unchanged, still
			// empty.
			if (res != null)
			{
			      matcher = currentPattern[0].matcher(res);
			      if (matcher.find()) {
			    	res="Failure:";
			    	setAddSentinal(true);
			    	logout();
			    	FeatureInfo[] f = getUninstalledLicenseKeys(devid);
			    	for(int fi=0;fi<f.length;fi++){
			    		FeatureInfo finfo=f[fi];
			    		if (finfo.getFeatureName().equalsIgnoreCase(feature)){
			    			uninstallKey=finfo.getUninstallKey();
			    			System.out.println("Unuinstall key got while unistalling "+uninstallKey);
			    			return uninstallKey;
			    			
			    		}
			    	}
			    	throw new CfgMgrException("Error while unlicensing  ",36);
			      }
			      matcher = currentPattern[1].matcher(res);
			      if (matcher.find()) {
			        // Same extraction as for the first reply; the carriage return answers the
			        // "press any key" prompt.
			        uninstallKey= res.substring(res.indexOf(delim) + delim.length()+1, res.indexOf(delim2)).trim();
			    	telnetWrite("\r");
			      }
			      else{
			    	res="Failure:";
			    	logout();
			    	throw new CfgMgrException("Error while unlicensing  ",0);
			      }
			}
			setAddSentinal(true);
			logout();	
			return uninstallKey;
		} catch (CfgMgrException ex) {
			try{logout();}catch(Exception e){}
			throw ex;
		} catch (IOException ioe) {
			try{logout();}catch(Exception e){}
		    throw new CfgMgrException(ioe.getMessage(),0);
		} catch (Exception e) {
					try{logout();}catch(Exception e1){}
					throw new CfgMgrException(e.getMessage(),0);
		}
	}
				   		
	/**
	 * Opens and closes its own session. A CfgMgrException keeps its code, and other failures
	 * become code 0; every message gets the same prefix.
	 */
	public FeatureInfo[] getUninstalledLicenseKeys(DevID devid) 
		throws CfgMgrException {
		
		try {
		    initCli(devid,null);
	        String res = sendCLICommand(STR_SH_UNINSTALLED);
	    	
	        System.out.println("Getting Unlicense key "+res);
	        logout();   	
	        return(parseLicensesUninstalled(res));
	    }catch (CfgMgrException ex) {
		    try{logout();}catch(Exception e){}
		    throw new CfgMgrException("Error in getting Uninstalled License Keys " + ex.getMessage(),ex.getCode());
	    }catch (IOException ioe) {
		    try{logout();}catch(Exception e){}
		    throw new CfgMgrException("Error in getting Uninstalled License Keys " + ioe.getMessage(),0);
	    } catch (Exception e) {
	        try{logout();}catch(Exception e1){}
	        throw new CfgMgrException("Error in getting Uninstalled License Keys "+e.getMessage(),0);
	    }
	   
	}		

	/**
	 * Uses the same header search, underline offsets and slicing as parseLicenses, but the second
	 * column is read as the uninstall key. Every non-empty row after the underline is accepted,
	 * and the status is fixed at 2, the value parseLicenses uses for Uninstalled.
	 */
	public FeatureInfo[] parseLicensesUninstalled (String response) throws CfgMgrException {
		
		FeatureInfo[] result = null;
		
		try{
	       Vector featureList = new Vector();
		   StringTokenizer strTokenizer = new StringTokenizer(response, "\r");
		   System.out.println("The whole response that is got from the device "+ response) ;
		   String res="";
		   boolean access=false;
		   String feature ="";
		   String uninstallKey="";
		   int licStatus=2;
		
		   while(strTokenizer.hasMoreElements()) {					   			   
			   res = strTokenizer.nextToken();
			   
			   StringTokenizer strTokenizerLine = new StringTokenizer(res); // split the line into its words
			   
			   while (strTokenizerLine.hasMoreElements()){
				   feature = strTokenizerLine.nextToken();
				   
				   if (strTokenizerLine.hasMoreElements()){
					   uninstallKey=strTokenizerLine.nextToken();
				   }
				   // uninstallKey holds the second word of the pair during the header search; rows
				   // after the underline then give it its real value.
				   if ((feature.equalsIgnoreCase("Feature")) && (uninstallKey.equalsIgnoreCase("Group"))){   //found the header line
					   access = true;
					   break;
				   }
			   }
			   if (access) {
				   break;
			   }
		   }
		   
		   if (strTokenizer.hasMoreElements())    //skipping the underscores line
		   {		 
			   res=strTokenizer.nextToken();
			   System.out.println("Skipping the undescores " + res);
			   
				int[] position = tokenDelimFind(res);
				while (strTokenizer.hasMoreElements())
			    {			   
				   res=strTokenizer.nextToken();
				   
				   StringTokenizer strTokenizerLine = new StringTokenizer(res); 				   
				   FeatureInfo f1=new FeatureInfo();
				   int i=0;
				   if (!strTokenizerLine.hasMoreElements()) // an empty line ends the table
					   break;
				  
				   while (strTokenizerLine.hasMoreElements() && i < position.length) {		           		
								feature = res.substring(position[i],position[i+1]);					   
								i++;					   					
								f1.setFeatureName(feature.trim());	
								uninstallKey=res.substring(position[i]).trim();
								i++;	
								 
								f1.setLicenseStatus(licStatus);
								f1.setUninstallKey(uninstallKey);
								featureList.add(f1);
					}
			    } 
		   }
		    
		    
		  result = new FeatureInfo[featureList.size()];
		  for ( int i = 0; i < featureList.size(); i++ ) 
		  {
		     result[i] = (FeatureInfo)featureList.elementAt(i);
		  }
		  
		} catch (Exception e) {
		       throw new CfgMgrException("Error retrieving uninstalled licenses  "+e.getMessage(),0);
		}
		
        return(result);
	
	}
	
	/**
	 * Console tracer used when initCli gets no tracer; severity is ignored.
	 */
	private class RunnerTracer implements TracerIF {
		@Override
		public void trace(int severity, String content) {
			System.out.println(content);
		}

		@Override
		public void stackTrace(int severity, String msg, Throwable t) {
			System.out.println(msg);
			t.printStackTrace();
		}

	}
}
