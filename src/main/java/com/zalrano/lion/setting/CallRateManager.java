/*
 * Keeps a single list of calling rates parsed from the app-private file rate.data and picks the
 * rate that applies to a phone number. The first getInstance call builds it: a bundled compressed
 * asset is inflated into rate.data when that file is absent, remote config is checked for a
 * different rate file name, which starts a RateFileDownloader thread, and then the file is parsed
 * into the list.
 */
package com.zalrano.lion.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.InflaterInputStream;

public class  CallRateManager {
	private static CallRateManager instance = null;
	Context context = null;
	private List rates;
	/**
	 * Non-null once a download thread has been started; checkRateFileUpdate starts a new one only
	 * while this is null.
	 */
	volatile Thread loadThread;

	private CallRateManager(Context context) {
		this.context = context;
		rates = new ArrayList();
		// Copying first gives a fresh install a file for loadRates to parse; the download thread
		// runs separately, so the list reflects the file present at this moment.
		copyRateFileIfMissing();
		checkRateFileUpdate();
		loadRates();
	}

	public synchronized static CallRateManager getInstance(Context context) {
		if (instance == null) {
			instance = new CallRateManager(context);
		}
		return instance;
	}

	final void loadRates() {
		FileInputStream in = null;
		try {
			rates.clear();
			in = context.openFileInput("rate.data");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				String itemData[] = line.split(";");
				// Only lines with exactly three semicolon-separated fields become rates: "a;b;c"
				// is kept, while "a;b", "a;b;c;d" or "a;b;" (split drops the trailing empty field)
				// are skipped.
				if (itemData.length == 3) {
					CallingRate rate = new CallingRate(itemData[0], itemData[1], itemData[2]);
					rates.add(rate);
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(in);
		}
	}

	private void copyRateFileIfMissing() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		InflaterInputStream iis = null;
		try {
			String path = context.getFilesDir() + File.separator + "rate.data";
			File rateFile = new File(path);
			
			if(!rateFile.exists()){
				inputStream = context.getAssets().open("rate20121220.in");
				outputStream = context.openFileOutput("rate.data", context.MODE_PRIVATE);
				iis = new InflaterInputStream(inputStream);
				byte b[] = new byte[256];
				int readCount;
				while ((readCount = iis.read(b)) >= 0) {
					outputStream.write(b, 0, readCount);
				}
				outputStream.close();
				iis.close();
				SharedPreferences prefs = context.getSharedPreferences
						(context.getPackageName(), context.MODE_PRIVATE);
				prefs.edit().putString("RateFileName","rate20121220.in").commit();
			}
		} catch (IOException e) {
			Logger2.info(e.getMessage());
			closeQuietly(iis);
			closeQuietly(inputStream);
			if (outputStream != null) {
				closeQuietly(outputStream);
				context.deleteFile("rate.data");
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger2.info(e.getMessage());
			}
		}
	}

	public CallingRate findRateForNumber(String number) {
		String formateNumber;
		CallingRate result = null;
		Logger2.info("formateNumber :" + number);
		
		if(number.startsWith("+")){
			formateNumber = number.substring(1);
		}else{
			Logger2.info("illegal PhoneNumber");
			return result;
		}	
		int searchDepth = 0;
		int i = 0;
		for (Iterator<CallingRate> it = rates.iterator(); it.hasNext();) {
			CallingRate tmp = it.next(); 

			i = 0;
			while(i < Math.min(formateNumber.length(),tmp.getCountryCode().length())){
				if(formateNumber.charAt(i) != tmp.getCountryCode().charAt(i))
					break;
				else
					i++;
			}
			// A rate counts only when its whole country code is a prefix of the number, and >=
			// lets a longer match replace a shorter one: for "+1264..." the codes "1" (i=1) and
			// "1264" (i=4) both match, and "1264" wins in either list order, while equal lengths
			// go to the later entry.
			if(i >= searchDepth && i == tmp.getCountryCode().length()){
				searchDepth = i;
				result = tmp;
			}
		}
		return result;
	}
	
	public void checkRateFileUpdate(){
		SharedPreferences prefs = context.getSharedPreferences
				(context.getPackageName(), context.MODE_PRIVATE);
		String localRateFileName = prefs.getString("RateFileName",null);
		String newRateFileName = RemoteConfigManager.getDefault().getString("rate20121220.in",
				new String[]{"Application", "CallRateFileName"});
		// A missing stored name (null) also differs, so a download starts; the asset copy stores
		// the default name, so a fresh install downloads only when remote config names another
		// file.
		if(!newRateFileName.equals(localRateFileName)){
			if( newRateFileName.length() > 0 && loadThread == null){
				loadThread = new Thread(new RateFileDownloader(this));
				loadThread.start();
			}
		}
	}
}
