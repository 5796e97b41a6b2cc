/*
 * Keeps a per-module on-disk PNG cache in step with the image list the server returns for a
 * command. loadImage fetches the list through ServerController, reuses a cached file or downloads
 * and saves one for each entry, then deletes cached files no longer listed. Every file method
 * reaches the private app directory named by moduleId by wrapping the context field, so context
 * must be assigned before any of them runs.
 */
package zennodex.atv.tower;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import zennodex.atv.exception.NetworkError;
import zennodex.atv.tower.server.ServerController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class ImageRequester {

	public MainController mainController;
	public ServerController serverController;
	public FileHandler fileHandler;

	public Context context;


	public ImageRequester(MainController mainController)
	{
		this.mainController = mainController;
		serverController = mainController.serverController;
		fileHandler = mainController.fileHandler;
	}

	public ArrayList<ImageInfo> loadImage(String moduleId, String command)
	{

		ArrayList<ImageInfo> prepareInfos = new ArrayList<ImageInfo>();
		ArrayList<ImageInfo> resultInfos = null;

		try {
			// On a network failure the method returns an empty list before touching the cache, so
			// existing files survive an outage.
			resultInfos = serverController.getImageInfos(command);
		} catch (NetworkError networkError) {
			mainController.showToast(R.string.str_network_error_body);
			return prepareInfos;
		}


		ContextWrapper cw = new ContextWrapper(context);

		File directory = cw.getDir(moduleId, Context.MODE_APPEND);


		// 리스트 생성(삭제대상)
		ArrayList<String> deleteList = new ArrayList<String>(Arrays.asList(directory.list()));

		// Every cached name starts as a deletion candidate, and each listed id removes id.png
		// whether or not its image loaded. Example: cache holds a.png and b.png and the server
		// lists a and c, so only b.png is deleted.
		for(int i = 0; i < resultInfos.size(); i++)
		{
			ImageInfo info = resultInfos.get(i);

			File file = new File(directory, info.id + ".png");

			int imgHandle;

			if(file.exists())
			{
				imgHandle = loadFile(moduleId, info.id);
			}
			else {
				imgHandle = requestImage(moduleId, command, info);
			}

			// Only entries whose handle is not -1 reach the returned list.
			if(imgHandle != -1)
			{
				info.setImgHandle(imgHandle);

				prepareInfos.add(info);
			}

			// 삭제대상 아니므로 리스트에서 삭제
			deleteList.remove(info.id + ".png");

		}


		// 삭제대상 리스트로 삭제
		for(int i = 0; i < deleteList.size(); i++)
		{
			deleteFile(moduleId, deleteList.get(i));
		}

		return prepareInfos;
	}

	/**
	 * Reports the outcome on standard output only; a missing or undeletable file raises nothing.
	 */
	public void deleteFile(String moduleId, String fileName)
	{
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir(moduleId, Context.MODE_APPEND);

		File file = new File(directory, fileName);

		if(file.exists()){
			if(file.delete()){
				System.out.println("파일삭제 성공");
			}else{
				System.out.println("파일삭제 실패");
			}
		}else{
			System.out.println("파일이 존재하지 않습니다.");
		}
	}

	public int requestImage(String moduleId, String command, ImageInfo info)
	{

		String imagePath = "";
		// Falls back to fileKor when fileEng is null or empty, even when isKR() is false. The URL
		// joins serverUrl, command, id and name, e.g. command img/ and id 7 give serverUrl +
		// img/7/ + name.
		String fileName = AppSetting.isKR() ? info.fileKor : info.fileEng;

		if(info.fileEng == null || info.fileEng.isEmpty())
		{
			fileName = info.fileKor;
		}

		imagePath = AppSetting.serverUrl + command + info.id + "/" + fileName;

		try {

			URL url = new URL(imagePath);
			InputStream in = url.openConnection().getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();

			saveImage(moduleId, bitmap, info.id);


		} catch (IOException e) {

			// Download errors are printed and swallowed, so the item is not cached this round.
			System.out.println(e);

		}

		return -1;
	}

	private String saveImage(String moduleId, Bitmap bitmapImage, String name){

		ContextWrapper cw = new ContextWrapper(context);

		File directory = cw.getDir(moduleId, Context.MODE_APPEND);

		File file = new File(directory, name + ".png");

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);

			// PNG is lossless, so Android ignores the quality argument of 100.
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

		} catch (Exception e) {
			e.printStackTrace();
			// a file left empty would be taken for the image on the next load
			file.delete();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return directory.getAbsolutePath();
	}

	/**
	 * Opens id.png in the module directory and decodes it; read errors are printed, not thrown.
	 */
	private int loadFile(String moduleId, String name)
	{

		try {
			ContextWrapper cw = new ContextWrapper(context);
			File directory = cw.getDir(moduleId, Context.MODE_APPEND);
			File f = new File(directory, name + ".png");

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}
}
