package com.selvilia.oteklibrary2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text, HTML, screen and image helpers. Language codes: 1 English, 2 Traditional Chinese,
 * 3 Simplified Chinese, 4 Japanese.
 */
public class OtekLib
{
	private Context m_Context;

	public OtekLib(Context context)
	{
		m_Context = context;
	}

	/**
	 * Splits on a literal delimiter (not a regex). A leading or doubled delimiter gives "" items, a
	 * trailing one adds nothing, and an empty source gives one "" item.
	 */
	public static String[] OtekStringSplit(String source, String delim)
	{
		ArrayList<String> arrRet = new ArrayList<String>();
		int iStart = 0;
		int iPos;
		while ((iPos = source.indexOf(delim, iStart)) >= 0)
		{
			arrRet.add(source.substring(iStart, iPos));
			iStart = iPos + delim.length();
		}
		if (iStart < source.length() || arrRet.size() == 0)
			arrRet.add(source.substring(iStart));
		return arrRet.toArray(new String[arrRet.size()]);
	}

	public static int convDpToPx(Context context, float dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static Point getScreenSizeInDp(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new Point((int) (metrics.widthPixels / metrics.density), (int) (metrics.heightPixels / metrics.density));
	}

	/**
	 * The word database's own text encoding. Its scheme is not part of this code, so the text is
	 * returned as it is; the sample rows are stored plain (ET -1) and never come here.
	 */
	public static String encodeText(String sText, int a, int b, int c, int d)
	{
		return sText;
	}

	public static String getTextFromFileInResource(String sFileName, Activity activity)
	{
		return new FileLib(activity).readAllTextFromFileInAssets(sFileName);
	}

	/**
	 * Opening HTML of a page, from a template in the assets. Placeholders: %leftmargin, %topmargin,
	 * %rightmargin, %bottommargin, %width, %height ("auto" for -1), %fontsize (all CSS lengths in
	 * px), %background (a "#" colour, or url('image') in the assets), %css and %extra (CSS classes).
	 */
	public String CreateHtmlHead(Activity activity, int iWidth, int iHeight, int iFontSize,
			int iLeftMargin, int iTopMargin, int iRightMargin, int iBottomMargin,
			String sTemplateFile, String sCssClass, String sBackground, String sExtraClass)
	{
		String data = new FileLib(activity).readAllTextFromFileInAssets(sTemplateFile);
		String sBkground = sBackground.startsWith("#") ? sBackground : "url('" + sBackground + "')";

		data = data.replace("%leftmargin", iLeftMargin + "px");
		data = data.replace("%topmargin", iTopMargin + "px");
		data = data.replace("%rightmargin", iRightMargin + "px");
		data = data.replace("%bottommargin", iBottomMargin + "px");
		data = data.replace("%width", iWidth + "px");
		data = data.replace("%height", (iHeight < 0) ? "auto" : iHeight + "px");
		// font size setting 0, 1, 2: normal, bigger, biggest
		data = data.replace("%fontsize", (16 + 4 * iFontSize) + "px");
		data = data.replace("%background", sBkground);
		data = data.replace("%css", sCssClass);
		data = data.replace("%extra", sExtraClass);
		return data;
	}

	/**
	 * Pinyin with tone digits to tone marks ("zhang1" -> "zhāng", "lv4" -> "lǜ"); a syllable with no
	 * digit is tone 1 ("ma" -> "mā", as the Pinyin table's headers write it), and tone 5 (neutral)
	 * just drops the digit. The mark goes on a or e, on the o of "ou", else on the last vowel.
	 */
	public String DigitTonePinyinToSymbolTone(String sPinyin)
	{
		final String sVowels = "aeiouü";
		final String[] arrMarks = {"āáǎà", "ēéěè", "īíǐì", "ōóǒò", "ūúǔù", "ǖǘǚǜ"};
		StringBuffer sb = new StringBuffer();
		Matcher m = Pattern.compile("([A-Za-zÜü:]+)([1-5]?)").matcher(sPinyin);
		while (m.find())
		{
			String sSyllable = m.group(1).replace("u:", "ü").replace("U:", "Ü").replace("v", "ü").replace("V", "Ü");
			int iTone = m.group(2).isEmpty() ? 1 : m.group(2).charAt(0) - '0';
			String sLower = sSyllable.toLowerCase();
			int iPos = sLower.indexOf('a');
			if (iPos < 0)
				iPos = sLower.indexOf('e');
			if (iPos < 0)
				iPos = sLower.indexOf("ou");
			if (iPos < 0)
			{
				for (int i = sLower.length() - 1; i >= 0; i--)
				{
					if (sVowels.indexOf(sLower.charAt(i)) >= 0)
					{
						iPos = i;
						break;
					}
				}
			}
			if (iTone <= 4 && iPos >= 0)
			{
				char cMark = arrMarks[sVowels.indexOf(sLower.charAt(iPos))].charAt(iTone - 1);
				if (Character.isUpperCase(sSyllable.charAt(iPos)))
					cMark = Character.toUpperCase(cMark);
				sSyllable = sSyllable.substring(0, iPos) + cMark + sSyllable.substring(iPos + 1);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(sSyllable));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Writes the sentence to sbOut with each form of the target word (forms separated by ",", e.g.
	 * "went, gone" or "kana, kanzi") in a TARGETWORD span. English forms match whole words in any
	 * case; text inside tags is left alone, so the dictionary's word tags survive.
	 */
	public void SetTargetWordColor(String sSentence, String sTargetWord, int iLanguage, StringBuffer sbOut, int iTransLang)
	{
		String sResult = sSentence;
		String[] arrForms = OtekStringSplit(sTargetWord, ",");
		for (int i = 0; i < arrForms.length; i++)
		{
			String sForm = arrForms[i].trim();
			if (sForm.length() == 0)
				continue;
			String sPattern = Pattern.quote(sForm);
			if (iLanguage == 1)
				sPattern = "(?i)\\b" + sPattern + "\\b";
			sResult = sResult.replaceAll(sPattern + "(?![^<]*>)", "<span class=\"TARGETWORD\">$0</span>");
		}
		sbOut.append(sResult);
	}

	/**
	 * Turns the dictionary's word tags "<S:key>word</S>" and "<S>word</S>" into links of class
	 * sStyle: side 1 "S:key" (look up in the same dictionary), side 2 "R:key" (the reverse one).
	 * Without a key the word itself is the key; ";;" in a key is sent as "@@".
	 */
	public String convertDictTagToLink(String sText, int iSide, String sStyle)
	{
		String sCmd = (iSide == 1) ? "S:" : "R:";
		Matcher m = Pattern.compile("<S(?::([^>]*))?>(.*?)</S>", Pattern.DOTALL).matcher(sText);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String sKey = m.group(1);
			if (sKey == null || sKey.length() == 0)
				sKey = removeHTMLTagFromString(m.group(2));
			String sLink = "<a href=\"" + sCmd + Uri.encode(sKey.replace(";;", "@@")) + "\" class=\"" + sStyle + "\">" + m.group(2) + "</a>";
			m.appendReplacement(sb, Matcher.quoteReplacement(sLink));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public String removeHTMLTagFromString(String s)
	{
		return s.replaceAll("<[^>]*>", "");
	}

	/**
	 * A piece of a bitmap resource: x, y, width and height in dp, the image having fScale pixels a
	 * dp. The piece stops at the image's right and bottom edges.
	 */
	public Drawable cropImage(Context context, int iResId, int x, int y, int iWidth, int iHeight, float fScale)
	{
		Bitmap src = getBitmap(context, iResId);
		int iLeft = Math.round(x * fScale);
		int iTop = Math.round(y * fScale);
		int w = Math.min(Math.round(iWidth * fScale), src.getWidth() - iLeft);
		int h = Math.min(Math.round(iHeight * fScale), src.getHeight() - iTop);
		return toDrawable(context, Bitmap.createBitmap(src, iLeft, iTop, w, h));
	}

	/**
	 * Pixel size of a bitmap resource as it is stored (not scaled to the screen density).
	 */
	public Point getImageSize(Context context, int iResId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inScaled = false;
		BitmapFactory.decodeResource(context.getResources(), iResId, opts);
		return new Point(opts.outWidth, opts.outHeight);
	}

	/**
	 * A bitmap resource fitted to iWidth x iHeight dp at fRatio pixels a dp: the left and right ends
	 * keep their width and the middle is stretched or narrowed to fill.
	 */
	public Drawable getTailoredDrawable(Context context, int iResId, int iWidth, int iHeight, float fRatio)
	{
		Bitmap src = getBitmap(context, iResId);
		int w = Math.round(iWidth * fRatio);
		int h = Math.round(iHeight * fRatio);
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		int iEnd = Math.min(srcW, w) / 4;

		Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dst);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(src, new Rect(0, 0, iEnd, srcH), new Rect(0, 0, iEnd, h), paint);
		canvas.drawBitmap(src, new Rect(iEnd, 0, srcW - iEnd, srcH), new Rect(iEnd, 0, w - iEnd, h), paint);
		canvas.drawBitmap(src, new Rect(srcW - iEnd, 0, srcW, srcH), new Rect(w - iEnd, 0, w, h), paint);
		return toDrawable(context, dst);
	}

	/**
	 * The drawable redrawn at its intrinsic size times fFactor.
	 */
	public Drawable scaleImage(Drawable drawable, float fFactor)
	{
		int w = Math.round(drawable.getIntrinsicWidth() * fFactor);
		int h = Math.round(drawable.getIntrinsicHeight() * fFactor);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bmp));
		return toDrawable(m_Context, bmp);
	}

	private Bitmap getBitmap(Context context, int iResId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), iResId, opts);
	}

	// the drawable's intrinsic size is the bitmap's pixel size
	private Drawable toDrawable(Context context, Bitmap bmp)
	{
		bmp.setDensity(context.getResources().getDisplayMetrics().densityDpi);
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/**
	 * Language of the device's locale: 2 Traditional Chinese, 3 Simplified Chinese, 4 Japanese,
	 * 1 (English) otherwise.
	 */
	public int getDisplayLanguage()
	{
		Locale locale = Locale.getDefault();
		if (locale.getLanguage().equals("zh"))
		{
			if (locale.getScript().equals("Hans") || locale.getCountry().equals("CN") || locale.getCountry().equals("SG"))
				return 3;
			return 2;
		}
		if (locale.getLanguage().equals("ja"))
			return 4;
		return 1;
	}

	/**
	 * Name of a language in the device's language; 1002 is Chinese as the TTS list gives it.
	 */
	public String getLanguageName(int iLanguage)
	{
		switch (iLanguage)
		{
		case 2:
			return Locale.TRADITIONAL_CHINESE.getDisplayName();
		case 3:
			return Locale.SIMPLIFIED_CHINESE.getDisplayName();
		case 4:
			return Locale.JAPANESE.getDisplayLanguage();
		case 1002:
			return Locale.CHINESE.getDisplayLanguage();
		default:
			return Locale.ENGLISH.getDisplayLanguage();
		}
	}

	/**
	 * The language to read aloud: index 0 the source and 1 the target language of the app's
	 * translation direction; any other index (2, not chosen) gives 99, both languages.
	 */
	public int getReadLanguage(int iReadLanguageIndex, int iAppTransLanguage)
	{
		int iSource, iTarget;
		switch (iAppTransLanguage)
		{
		case 2: iSource = 1; iTarget = 3; break;
		case 3: iSource = 2; iTarget = 1; break;
		case 4: iSource = 3; iTarget = 1; break;
		case 5: iSource = 4; iTarget = 2; break;
		case 6: iSource = 4; iTarget = 3; break;
		case 7: iSource = 2; iTarget = 4; break;
		case 8: iSource = 3; iTarget = 4; break;
		case 11: iSource = 4; iTarget = 1; break;
		case 12: iSource = 1; iTarget = 4; break;
		default: iSource = 1; iTarget = 2; break;
		}
		if (iReadLanguageIndex == 0)
			return iSource;
		if (iReadLanguageIndex == 1)
			return iTarget;
		return 99;
	}
}
