/*
 * Downloads an update file to external storage on a background thread, resuming from any partial
 * file, and then hands it to the installer. The caller sets the URL and file name with
 * initDownload, then calls showDownloadDialog, which builds a progress dialog and starts run on a
 * new thread. run reports progress, completion, cancellation and errors only by posting codes to
 * g_Handler. g_Handler updates the dialog and starts the install on the looper of the thread that
 * built this object, so that should be the UI thread.
 */
package com.weltador.game.tools;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class UpdateManager implements Runnable {
	// Message codes posted to g_Handler; EM_USER_CUT is posted whenever the loop ends short of the
	// full size, whether it was cancelled or the stream ended early.
	final public int EM_NEED_UPDATE = 0;
	final public int EM_ERROR = 1;
	final public int EM_DOWNLOAD_DONE = 2;
	final public int EM_DOWNLOADING = 3;
	final public int EM_USER_CUT = 4;

	public String m_Url = "";
	public String m_SavePath = "";
	public String m_SaveName = "";
	// Set by another thread to stop the download; it is checked once per chunk, after the pause.
	public boolean m_IsCancel = false;
	
	public ProgressDialog m_ProgressBarDialog = null;
	//下载状态处理
	@SuppressLint({ "HandlerLeak", "ShowToast" })
	public Handler g_Handler = new Handler() {
		// Runs on the handler's looper, so it may touch the dialog that run cannot reach directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case EM_NEED_UPDATE:
				break;
			case EM_ERROR:
			case EM_USER_CUT:
				// Errors and early stops close the dialog and keep the partial file, so the next
				// run resumes from it.
				m_ProgressBarDialog.dismiss();
				System.out.println ("Download Exception !!");
				
				Toast.makeText(ActivityTools.GetGameApplication(), "\ufffd\ufffd\ufffd\u0634\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f7!", 5).show();
				break;
			case EM_DOWNLOAD_DONE:
				ActivityTools.InstallApk(ActivityTools.GetGameApplication(),m_SavePath,m_SaveName);
				break;
			case EM_DOWNLOADING:
				/*显示下载大小操作*/ 
				m_ProgressBarDialog.setIndeterminate(false);
				// Progress and max are whole megabytes by integer division. Example: 15,728,640
				// bytes gives 15, while the text shows 15.00MB.
				m_ProgressBarDialog.setProgress(msg.arg1 / 1024 / 1024);
				m_ProgressBarDialog.setMax(msg.arg2 / 1024 / 1024);
				
				String text = String.format("%1.2fMB / %2.2fMB",
						(float)msg.arg1 / 1024 / 1024,
						(float)msg.arg2 / 1024 / 1024);
				
				m_ProgressBarDialog.setProgressNumberFormat(text);
				break;
			default:
				break;
			}
		}
	};

	//向线程发消息
	private void checkDownloading(int _len, int _total) {
		// Carries bytes done and total bytes in arg1 and arg2, so sizes must fit in an int.
		Message msg = new Message();
		msg.what = EM_DOWNLOADING;
		msg.arg1 = _len;
		msg.arg2 = _total;

		g_Handler.sendMessage(msg);
	}

	//检查路径
	boolean checkPathInfo() {
		boolean _isok = false;
		
		// When storage is not mounted this returns false and run ends without posting any message,
		// so the dialog stays open.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			m_SavePath = Environment.getExternalStorageDirectory() + "/download";
			File file = new File(m_SavePath);
			if (!file.exists()) {
				file.mkdir();
			}
			
			System.out.println ("Download Path:" + m_SavePath);
			_isok = true;
		}

		return _isok;
	}

	public void initDownload(String _url,String _saveFileName) {
		m_Url = _url;
		m_SaveName = _saveFileName;

		// EM_NEED_UPDATE is ignored by the handler; only the fields set here matter, and they must
		// be set before run starts.
		g_Handler.sendEmptyMessage(EM_NEED_UPDATE);
	}

	@SuppressWarnings("resource")
	@Override
	public void run() {
		try {
			//判断数据
			if (checkPathInfo()) {
				// The length of an existing file becomes the resume offset.
				int _alreadyDownLen = 0;
				File file = new File(m_SavePath, m_SaveName);		
				if (file.exists())
				{
					_alreadyDownLen = (int)file.length();
				}
			
				URL url = new URL(m_Url);
				
				//尺寸
				HttpURLConnection _testConn = (HttpURLConnection) url.openConnection();
				_testConn.connect();
				// A first request compares the full size with the local file; when they are equal
				// the file is treated as complete and the install starts without downloading.
				if (_testConn.getContentLength() == _alreadyDownLen)
				{
					//完成
					g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
					_testConn.disconnect();
					return;
				}
				
				//下载 
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A second request asks only for bytes from the offset onward, so its content
				// length is the remaining size.
				conn.setRequestProperty("Range","bytes="+ _alreadyDownLen + "-"); 
				conn.connect();
				
				InputStream is = conn.getInputStream();
				int len = conn.getContentLength();
				
				FileOutputStream fos = new FileOutputStream(file,true);
				// Turns the remaining size into the full size. Example: 10 MB on disk and a 20 MB
				// range response give 30 MB.
				len += _alreadyDownLen;
				
				//文件处理
				byte[] b = new byte[2048 * 1024];
				int len_write;

				// Starting at zero makes the first chunk always report progress; after that,
				// reports go out at most once every 100 ms.
				long checkTime = 0;
				//循环读取
				while ((len_write = is.read(b)) > 0) {
					// Appends, because the stream was opened in append mode, so resumed bytes
					// follow the existing data.
					fos.write(b,0,len_write);
					_alreadyDownLen += len_write;

					long m = System.currentTimeMillis();
					if ((m - checkTime) > 100) {
						checkTime = m;
						checkDownloading(_alreadyDownLen, len);
					}
					
					if (_alreadyDownLen >= len){
						break;
					}
					
					// A 40 ms pause after each chunk of up to 2 MB paces the download.
					Thread.sleep(40);
					
					//检查下载是否取消
					if (m_IsCancel)
					{
						break;
					}	
				}			

				//宣布完成
				if (_alreadyDownLen < len){
					g_Handler.sendEmptyMessage(EM_USER_CUT);
				}else{
					g_Handler.sendEmptyMessage(EM_DOWNLOAD_DONE);
				}

				//关闭
				fos.flush();
				fos.close();
				is.close();
				conn.disconnect();
				_testConn.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a bad URL or a network or file error, becomes EM_ERROR.
			g_Handler.sendEmptyMessage(EM_ERROR);
			e.printStackTrace();
		}
	}
	
	//显示下载窗口
	public void showDownloadDialog(String _str) {		

	        // Expects "title,message"; the part before the first comma is the title and the next
	        // part is the message, so text without a comma throws.
	        String []_s = _str.split(",");
		       
		        m_ProgressBarDialog = new ProgressDialog(ActivityTools.GetGameActivity());
				m_ProgressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				m_ProgressBarDialog.setTitle(_s[0]);	
				m_ProgressBarDialog.setMessage(_s[1]);
				
				//自定义文本
				String text = String.format("%1.2fMB / %2.2fMB",
						0f,
						0f);
				
				m_ProgressBarDialog.setProgressNumberFormat(text);
				m_ProgressBarDialog.setCancelable(false);
				
				// Stays indeterminate until the first EM_DOWNLOADING message supplies sizes; the
				// dialog cannot be cancelled by the user.
				m_ProgressBarDialog.setIndeterminate(true);
				
				m_ProgressBarDialog.show();
		      
		        // Each call starts a new download thread on this same object.
		        new Thread(this).start();
    }

}
