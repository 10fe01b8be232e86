/*
 * Claims devices whose value from getString(15) has a second dot-separated number of 15 or more,
 * and changes only the reply text used to find the hardware ID and the uninstall key.
 */
package com.hp.nis.drivers.cfgmgr.proteus;

import com.hp.nis.doloader.DeviceDataIF;

public class CmCliT5ProteusDriver extends CmCliProteusDriver {
	
	private static final String STR_LICENSES_HWID_OUTPUT_T5 = "The install Id for package \"<package-name>\" is";
	
	@Override
	public boolean myDevice(DeviceDataIF devIf) {
		String fwVer = devIf.getString(15);
		boolean ret = false;
		if (fwVer != null) {
			String[] vers = fwVer.split("[.]");
			if (vers != null)
				try {
					int ver = Integer.parseInt(vers[1]);
					if (ver < 15)
						return ret;
					else{
						System.out.println("Hey it is Titan5 and above ...");
					    return true;
					    }

				} catch (Exception ex) {
                    return ret;
                    }
		}
		return ret;
	}

	
	@Override
	protected String getLicensesHardwareIdOutput() {
		return STR_LICENSES_HWID_OUTPUT_T5;
	}
	
	/**
	 * An empty start marker makes key extraction begin at offset 1 of the reply.
	 */
	@Override
	protected String[] getDelimiters() {
		String[] delimarray=new String[2];
		delimarray[0]="";
		delimarray[1]="This uninstall ID must be";
		
		return delimarray;
		
	}
}
