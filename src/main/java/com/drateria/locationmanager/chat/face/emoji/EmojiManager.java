/*
 * Turns bracketed text tags in chat messages into inline bitmap images, and supplies the emoji
 * picker with fixed-size pages. load reads assets/emoji.txt, where each line holds an image file
 * name and a tag separated by a comma. parseEmojis fills the tag-to-drawable map and the ChatEmoji
 * list, then buildPage slices that list into pages. toSpannable and replaceMatches look tags up in
 * the same map, so they only produce images after load has run on the shared instance.
 */
package com.drateria.locationmanager.chat.face.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.drateria.base.util.Logger;
import com.drateria.locationmanager.R;
import com.drateria.locationmanager.chat.face.bean.ChatEmoji;
import com.drateria.locationmanager.util.DensityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmojiManager
{
    /**
     * Single shared instance; the Context passed on the first getInstance call is kept for its
     * whole life and used for every resource lookup.
     */
    private static EmojiManager instance;
    private Context context;
    /**
     * Maps a tag such as the bracketed text in a message to a drawable resource name; filled by
     * parseEmojis and never cleared, so a later line with the same tag replaces the earlier value.
     */
    private HashMap<String, String> emojiMap = new HashMap<String, String>();
    private List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();
    /**
     * Picker pages built by buildPage, each with 20 emoji slots plus a delete entry.
     */
    private List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
    private final int emojisPerPage = 20;
    

    private EmojiManager(Context context)
    {
        this.context = context;
    }


    /**
     * @return the pages
     */
    public List<List<ChatEmoji>> getPages()
    {
        return pages;
    }

    
    
    
    /**
     * 获取单例
     */
    public static synchronized EmojiManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EmojiManager(context);
        }
        return instance;
    }



    /**
     * 处理聊天内容，将标签替换成表情图片
     */
    public SpannableString toSpannable(String message)
    {
        SpannableString spannableString = new SpannableString(message);
        // Matches an opening bracket, one or more characters other than a closing bracket, then
        // the closing bracket, so empty brackets never match.
        String regex = "\\[[^\\]]+\\]";
        Pattern patten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        try
        {
            // Scanning starts at offset 0; an exception while decoding images is logged and the
            // string is returned with whatever spans were already set.
            replaceMatches(spannableString, patten, 0);
        }
        catch (Exception e)
        {
            Logger.e("dealExpression", e.getMessage());
            e.printStackTrace();
        }

        return  spannableString;
    }

    
    
    
    /**
     * 消息是否包含表情
     * @return  confirmEmoji
     */
    public Boolean containsEmoji(String message)
    {
    	SpannableString spannableString = new SpannableString(message);
        String regex = "\\[[^\\]]+\\]";
        Pattern patten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = patten.matcher(spannableString);
        // True for any bracketed text, whether or not it is a known emoji tag.
        Boolean confirmEmoji = m.find();
        return confirmEmoji;
    }


    /**
     * 生成整段显示为表情图片的文本
     */
    public SpannableString buildSpannable(int faceImageResource, String faceText)
    {
        // Empty or null text returns null, since a span needs at least one character to cover.
        if (!(TextUtils.isEmpty(faceText)))
        {
            Bitmap IconBitmap = BitmapFactory.decodeResource(context.getResources(), faceImageResource);
            // Scaled to a fixed 80 by 80 pixels, unlike replaceMatches, which scales by
            // DensityUtils.dpToPx.
            IconBitmap = Bitmap.createScaledBitmap(IconBitmap, 80, 80, true);
            ImageSpan span = new ImageSpan(context, IconBitmap);
            SpannableString spannableString = new SpannableString(faceText);
            // The one image span covers the whole text, so the text is shown only as the picture.
            spannableString.setSpan(span, 0, faceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spannableString;
        }
        return null;
    }


    /**
     * @param spannableString  请求转换的spanablstring对象
     */
    private void replaceMatches(SpannableString spannableString, Pattern regexPattern, int start)
    {
        
        // Each call builds a new matcher that scans from the beginning of the string; matches
        // before start are skipped rather than searched past.
        Matcher matcher = regexPattern.matcher(spannableString);
    
        while (matcher.find())
        {
            String key = matcher.group();// matched tag, in brackets
    
            if(matcher.start()<start)  continue;
    
            // find resId by key
            String value= emojiMap.get(key);
    
            // Tags missing from emojiMap stay plain text and the loop tries the next match.
            if(TextUtils.isEmpty(value)) continue;
    
    
            // Looked up by name at run time; 0 means no drawable with that name exists in this
            // package.
            int resId=context.getResources().getIdentifier(value, "drawable", context.getPackageName()); 
    
            if (resId == 0)
                continue;
    
            Bitmap bitmap= BitmapFactory.decodeResource(context.getResources(), resId);
    
            // Width and height both use the pixel size DensityUtils.dpToPx returns for 80 dp.
            bitmap=Bitmap.createScaledBitmap(bitmap, DensityUtils.dpToPx(context, 80.0F),DensityUtils.dpToPx(context, 80.0F), true);
    
            ImageSpan imageSpan = new ImageSpan(bitmap);
    
            int imgLength=key.length();
            int emojiStart = matcher.start();
            int emojiEnd=emojiStart + imgLength;
    
            // The span covers the whole tag, brackets included; for "hi[smile]" the tag gives
            // emojiStart 2 and emojiEnd 9.
            spannableString.setSpan(imageSpan, emojiStart, emojiEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // After the first replaced tag the method recurses from its end and then breaks, so
            // each call replaces at most one tag and the recursion handles the rest; a tag ending
            // at the last character ends the chain.
            if (emojiEnd < spannableString.length())
            {
                // rest part
                replaceMatches(spannableString, regexPattern, emojiEnd);
            }
            break;
        }
    }


    /**
     * 加载表情
     */
    public void load(Context context)
    {
        // Must run before toSpannable or getPages give results; the Context passed here is used
        // for reading the file and for resource lookup.
        List<String> list = readEmojiLines(context);
        parseEmojis(list, context);
    }


    /**
     * 读取表情配置文件
     */
    private List<String> readEmojiLines(Context context)
    {
        try
        {
            List<String> list = new ArrayList<String>();
            // The file is read as a class loader resource under the assets/ path; each line is
            // kept as is, in file order.
            ClassLoader loader = context.getClass().getClassLoader();
            String emojiFn = "assets/emoji.txt";
            final InputStream is = loader.getResourceAsStream(emojiFn);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                list.add(line);
            }
            return list;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Null after an IOException, which parseEmojis treats as nothing to load, leaving earlier
        // pages intact.
        return null;
    }

    /**
     * 解析表情
     */
    private void parseEmojis(List<String> list, Context context)
    {
        if (list == null)  return;
        if (pages != null)
        {
            pages.clear();
        }
        if (emojis != null)
        {
            emojis.clear();
        }
        try
        {
            for (String line : list)
            {
                String[] segs = line.split(",");
                // The drawable name is the first field without its extension: for a line
                // "smile_01.png,[smile]" the name is smile_01 and the tag is [smile]. A line with
                // no comma or no dot throws, and the catch below stops parsing the remaining lines
                // with no pages built.
                String unicode = segs[0].substring(0, segs[0].lastIndexOf("."));
                // The tag is mapped before the resource check, so tags without a drawable still
                // enter the map; replaceMatches checks the resource again.
                emojiMap.put(segs[1], unicode);
                int resId = context.getResources().getIdentifier(unicode,
                        "drawable", context.getPackageName());
                if (resId == 0) continue;  //对应的表情image不存在
                ChatEmoji emoji = new ChatEmoji();
                emoji.setId(resId);
                emoji.setCharacter(segs[1]);
                emoji.setFaceName(unicode);
                emojis.add(emoji);
            }
            // Page count rounds up: 45 emojis give ceil(45 / 20.0) = 3 pages.
            int total = (int) Math.ceil(emojis.size() / (double) emojisPerPage);
            for (int i = 0; i < total; i++)
            {
                pages.add(buildPage(i));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private List<ChatEmoji> buildPage(int page)
    {
        // For page 2 of 45 emojis, fromIndex is 40 and toIndex is 60, clamped to 45, giving 5 real
        // entries.
        int fromIndex = page * emojisPerPage;
        int toIndex = fromIndex + emojisPerPage;
        if (toIndex > emojis.size())
        {
            toIndex = emojis.size();
        }
        List<ChatEmoji> list = new ArrayList<ChatEmoji>();
        list.addAll(emojis.subList(fromIndex, toIndex));
        // Short pages are filled with empty ChatEmoji objects up to 20 slots, so the 5 entries
        // above get 15 blanks.
        if (list.size() < emojisPerPage)
        {
            for (int i = list.size(); i < emojisPerPage; i++)
            {
                list.add(new ChatEmoji());
            }
        }
        // After padding every page has exactly 20 entries, so every page gets the delete icon as
        // its 21st entry.
        if (list.size() == emojisPerPage)
        {
            ChatEmoji ce = new ChatEmoji();
            int resID = R.drawable.face_del_icon;
            ce.setId(resID);
            list.add(ce);
        }

        return list;
    }


    
}
