/*
 * Downloads a JSON list of add-ons on a worker thread and hands it to an AppAddonView. run() gets
 * the HTTP response from openStream and turns it into a UTF-8 string with readStream. It then
 * picks the "cn" or "en" array by the view's locale, appends one AddonItem per entry to the view's
 * addonList, and sends one Message to the handler after each append. loadDrawable fetches an image
 * through the same openStream path.
 */
package com.norletor.asmartuninstaller;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddonListLoader implements Runnable {

	private Handler handler;
	private AppAddonView addonView;
	/**
	 * Endpoint fetched by run(); the response must be a JSON object holding "cn" and "en" arrays.
	 */
	private String url = "http://addons.example/addon/AppsManager.php";

	public AddonListLoader(AddonHandler addonHandler, AppAddonView addonView) {
		this.handler = addonHandler;
		this.addonView = addonView;
	}
	

	// 可能会抛出异常，那就写上例外狀況
	public static InputStream openStream(String url) throws IOException {// 這個function會return一個InputStream    
		// Sets a 30000 ms connect timeout and a 5000 ms read timeout; the caller owns the returned
		// stream and must close it.
		try {
			// 要发送GET请求，直接new一个HttpGet对象即可
			HttpClient httpClient = new DefaultHttpClient();					//代表HttpClient
			// 设置连接超时和 Socket 超时
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,30000);
			httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);//執行doPost和doGet，均會返回HttpResponse
			// A zero or unknown (-1) content length only prints a message; the stream is still
			// returned and may be empty.
			if( (int) httpResponse.getEntity().getContentLength() <= 0){
				System.out.println("Error while receiving response from backend/");
			}
			return httpResponse.getEntity().getContent(); //返回回應中的位元流內容到InputStream中
		}catch(Exception e){
			throw e;
		}		

	}
	public static String readStream(InputStream in) throws IOException{
		// A null input gives an empty string; otherwise the whole stream is copied in 1024-char
		// chunks, and the stream is closed even if reading throws.
		String res = "";
		if (in != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];   //似乎是設置1024的buffer
			try{
				Reader reader = new BufferedReader(	
						new InputStreamReader(in,"UTF-8")); //以UTF-8編碼模式讀取到記憶體
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}//read這個方法會回傳所讀取的字元數量
			}finally{
				in.close();  // 關閉輸入流
			}
			res = writer.toString();  //把記憶體內在緩衝的字串轉如res內
		}
		return res;
	}
	
	// 下载需要的图标函数,此方法是只从网络上获取发送过来的包，而不是发送包到网上
	public static Drawable loadDrawable(String url){
		// Any exception is caught, so a failed download or decode returns null.
		Drawable drawable = null;
		try {
			/*从发送请求 到收到响应流 到 并传给输入流 Stream 后，
			Drawable.createFromStream(” InputStream ”, “src”)就是把输入流转化为可绘制对象drawable*/
			InputStream in = openStream(url);
			drawable = Drawable.createFromStream(in, "src");
			in.close();
		} catch (Exception e) {
			
		}
		return drawable;
	}

	@Override
	public void run() {
		
		try{
			// 獲取回應位元流，以緩衝接收
			InputStream inputStream = openStream(url);
			if(inputStream != null){                //如果回應位元流不為空
				String result = readStream(inputStream);  //讀取回應中的內容字串
				// Only the language part of the locale counts, so any Chinese locale picks "cn"
				// and every other language falls back to "en".
				String language = addonView.getResources().getConfiguration().locale.getLanguage();
				JSONObject json = new JSONObject(result);
				JSONArray addons;
				if (language.equals(Locale.CHINESE.getLanguage())){
					addons = json.getJSONArray("cn");    //判斷是否為中文
				}else {
					addons = json.getJSONArray("en");    //若不是中文，則判斷為英文
				}
				for(int i=0; i< addons.length(); i++){
					//取得各項資料
					String _applabel = addons.getJSONObject(i).getString("L");
					String _appsize = addons.getJSONObject(i).getString("S");
					String _appdesc = addons.getJSONObject(i).getString("D");
					String _downloadUrl = addons.getJSONObject(i).getString("U");
					String _updateLog = addons.getJSONObject(i).getString("I");
					// Every item gets the bundled robot drawable rather than a downloaded icon.
					Drawable icon = addonView.getResources().getDrawable(R.drawable.robot);
					AddonItem item = new AddonItem(icon, _applabel, _appsize, _appdesc, _downloadUrl, _updateLog);
					addonView.addonList.add(item);    //加入至列表
					Message m = Message.obtain();    //用Message.obtain()比frome new还有效率
					Bundle b = new Bundle();        //用來記錄發送的資料
					// The Bundle carries the zero-based index of the item just added, so for three
					// entries the handler sees 0, 1 and 2.
					b.putInt("total", i);
					m.obj = b;   
					handler.sendMessage(m);        //設置完Message的記錄之後，開始對主執行緒發送Message
				}
			}
		}catch(Exception e){
			// Any failure, including a bad response or bad JSON, sends a single message with
			// "total" set to 0.
			Message m = Message.obtain();	
			Bundle b = new Bundle();
			b.putInt("total", 0);
			m.obj = b;
			handler.sendMessage(m);
		}
	}

}
