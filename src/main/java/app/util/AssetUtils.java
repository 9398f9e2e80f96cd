package app.util;

import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import app.config.Config;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads files from the app's assets through the application context held in Config, either as
 * drawables or as whole-file text.
 */
public abstract class AssetUtils
{

	/**
	 * Opens and closes the asset just to prove it can be read; a missing asset prints a stack
	 * trace and returns false.
	 */
	public static boolean assetExists(String assetName)
	{
		boolean isOpenable;
		try
		{
			InputStream ims = Config.appContext.getAssets().open(assetName);
			ims.close();
			isOpenable = true;
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
			isOpenable = false;
		}
		return isOpenable;
	}
	

	/**
	 * Loads a .png, .jpg or .xml drawable from the assets folder.
	 * @param assetName
	 * @return the drawable, or null when it cannot be read
	 */
	public static Drawable loadDrawable(String assetName)
	{
		if (assetName == null)
		{
			return null;
		}

		Drawable drawable = null;
		try (InputStream input = Config.appContext.getAssets().open(assetName))
		{
			// PNG and JPG files are decoded from the stream; any other extension except .xml
			// leaves the result null.
			if (assetName.endsWith(".png") || assetName.endsWith(".jpg"))
			{
				drawable = Drawable.createFromStream(input, null);
			}

			if (assetName.endsWith(".xml"))
			{
				// XML drawables are read through a separate parser on the "assets/" path instead
				// of the open stream; a parse error prints and leaves the result null.
				try (XmlResourceParser parser = Config.appContext.getAssets().openXmlResourceParser("assets/" + assetName))
				{
					drawable = Drawable.createFromXml(Config.appContext.getResources(), parser);
				}
			}

			input.close();
		}
		catch (IOException exception)
		{
			drawable = null;
		}
		catch (XmlPullParserException exception)
		{
			exception.printStackTrace();
		}
		return drawable;
	}

	public static String readAsset(String fileName)
	{
		String mouseTrack = "";
		InputStream inputStream = null;
		try
		{
			inputStream = Config.appContext.getAssets().open(fileName);
			// The buffer is sized from available() and filled by one read, and the bytes are
			// decoded with the platform default charset; any IOException yields an empty string.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			mouseTrack = new String(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mouseTrack = "";
		}
		return mouseTrack;
	}

	/**
	 * Reads fileName when it exists and otherwise fallbackFile, with the same single-read method
	 * as readAsset.
	 */
	public static String readAssetOrFallback(String fileName, String fallbackFile)
	{
		String mouseTrack = "";

		String assetName = fileName;

		if(!assetExists(assetName))
		{
			assetName = fallbackFile; //revert to generic
		}

		InputStream inputStream = null;
		try
		{
			inputStream = Config.appContext.getAssets().open(assetName);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			mouseTrack = new String(buffer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mouseTrack = "";
		}
		return mouseTrack;
	}

}
