/*
 * Static sharing helpers called from native code. isInstalled checks whether a package exists
 * through the PackageManager, and availableLine applies it to one fixed package id. openShareLink
 * copies an image to a fixed file on external storage with copyFile, then opens the system chooser
 * with a send intent carrying that file, a subject and body text.
 */
package com.telrerio.telrerioSDK.sns;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.telrerio.telrerioSDK.LOG;
import com.telrerio.telrerioSDK.telrerioCocos2dxActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class telrerioSnsHandler {
	private static final String TAG = telrerioSnsHandler.class.getSimpleName();
	
	public static boolean availableLine() {
		LOG.d(TAG, "JAVA : availableLine");
		final String lineAppID = "jp.naver.line.android";
		
		return isInstalled(lineAppID);
	}
	
	public static boolean isInstalled(String packageId) {
		LOG.d(TAG, "JAVA : isInstalled");
		// getPackageInfo throws NameNotFoundException for an absent package; any call that returns
		// normally counts as installed.
		boolean isInstalled = true;
		
		PackageManager pm = telrerioCocos2dxActivity.m_mainActivity.getPackageManager();
		try {
			pm.getPackageInfo(packageId, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException ex) {
			isInstalled = false;

		}
		
		return isInstalled;
	}
	
	public static void openShareLink(String sTitle, String sBodyMsg, String sImagePath) {
		
		File input = new File(sImagePath);
		String sOutPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The copy has a fixed name, so each share overwrites the previous attachment.
		String sOutFilePath = sOutPath + "/attach.jpg";
		
		copyFile(input, sOutFilePath);
		
		File output = new File(sOutFilePath);
		
		Uri screenshotUri = Uri.fromFile(output);
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The wildcard image type lets any app that accepts images appear in the chooser.
		sharingIntent.setType("image/*");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sTitle);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sBodyMsg);
		telrerioCocos2dxActivity.m_mainActivity.startActivity(Intent.createChooser(sharingIntent, sTitle));
	}
	
	/**
	 * Returns false for a null or missing source, or if any exception occurs while copying. It
	 * returns true only after both streams close. The destination file is created or truncated.
	 */
	public static boolean copyFile(File file, String save_file) {
	    boolean result;
	    if(file != null && file.exists()) {
	        try {
	            FileInputStream fis = new FileInputStream(file);
	            FileOutputStream newfos = new FileOutputStream(save_file);
	            int readcount=0;
	            byte[] buffer = new byte[1024];
	            // read 를 하게되면 더이상 읽을것이 없을때 -1 을 반환한다.
	            while((readcount = fis.read(buffer,0,1024))!= -1){
	                // Only readcount bytes are written because the last read can fill less than
	                // the buffer; a 2500-byte file reads as 1024, 1024 and 452.
	                newfos.write(buffer,0,readcount);
	            }
	            newfos.close();
	            fis.close();
	            result = true; 
	        } catch (Exception e) {
	            result = false;
	            e.printStackTrace();
	        }
	        
	    } else result = false;
	    return result;
	}
}
