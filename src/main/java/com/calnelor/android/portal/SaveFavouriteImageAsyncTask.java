/*
 * Saves an image on a background thread to the full target path given at construction. The first
 * argument is either a Bitmap, which BitmapUtil.saveImageToPath writes, or a path string whose
 * file FileUtil.copyFile copies. Nothing is written unless external storage is mounted. On success
 * the result is the absolute path of the saved file; onPostExecute passes it to the media scanner
 * and shows a toast naming the folder. A null argument, a missing source file or a failed write
 * leads to a failure toast.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal800.R;

import java.io.File;

public class SaveFavouriteImageAsyncTask extends AsyncTask<Object, String, String> {
	/**
	 * The full destination path, including the file name.
	 */
	private String mSdPath ;
	private Context context;
	public SaveFavouriteImageAsyncTask(Context context, String sdPath){
		mSdPath = sdPath;
		this.context = context;
	}
	
	@Override
	protected String doInBackground(Object... params) {
		File imageFile = null ;
		Bitmap originBitMap = null ;
		String filePath = null ;
		// A null argument returns null, which onPostExecute reports as a failure.
		if(params[0]==null){
			return null ;
		}
		if(params[0] instanceof  Bitmap){
			originBitMap  = (Bitmap)params[0];
		}else{
			// Any argument that is not a Bitmap must be a String path to an existing file.
			imageFile = new File((String)params[0]);
			if(!imageFile.exists()){
				return null;
			}
		}
		boolean result = false;
		String sdState = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(sdState)){// 判断SD是否挂载
			// Splits the target path into a directory and a file name: "/sdcard/pics/a.jpg" gives
			// the parts "", "sdcard", "pics" and "a.jpg", so the directory is "/sdcard/pics/" and
			// the file name is "a.jpg".
			String[] namesSpl = mSdPath.split(File.separator);
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<namesSpl.length-1;i++){
				String path = namesSpl[i];
				sb.append(path + File.separator);
			}
			filePath = sb.toString();
			String filename = namesSpl[namesSpl.length-1];
			if(originBitMap==null){//复制原始文件
				File file = new File(filePath);
				// mkdirs also creates any missing parent directories.
				if(!file.exists()) file.mkdirs();
				result = FileUtil.copyFile(context, imageFile.getAbsolutePath(), new File(file , filename).getAbsolutePath());
				
			} else {
				result = BitmapUtil.saveImageToPath(originBitMap,filePath , filename);
			}
			if(result){
				// On success filePath becomes the full saved path instead of just the directory.
				filePath = new File(filePath , filename).getAbsolutePath();
			}
		}
		// A null result covers unmounted storage, a failed copy and a failed bitmap write alike.
		return result ? filePath : null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!TextUtils.isEmpty(result)) {
			// Asks the media scanner to index the new file so other apps can see it.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ result)));
			File file = new File(result);
			// The toast shows the folder containing the saved file, not the file name.
			ToastUtil.showToast(context, context.getString(R.string.save_success) + "  " + file.getParent(), false);
		} else {
			ToastUtil.showToast(context,
					context.getString(R.string.save_fail_reason), false);
		}
	}

}
