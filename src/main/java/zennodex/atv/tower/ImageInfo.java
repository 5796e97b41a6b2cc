/*
 * Holds one image entry's id with its fileKor and fileEng names, picking fileName once at
 * construction from AppSetting.isKR(); the handle is set later.
 */
package zennodex.atv.tower;

public class ImageInfo {
	public String id;
	public String fileKor;
	public String fileEng;
	public String fileName;

	public int imgHandle;


	public ImageInfo(String id, String fileKor, String fileEng)
	{
		this.id = id;

		this.fileKor = fileKor;
		this.fileEng = fileEng;

		this.fileName = AppSetting.isKR() ? fileKor : fileEng;

	}

	public void setImgHandle(int handle)
	{
		this.imgHandle = handle;
	}
}
