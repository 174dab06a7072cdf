package com.drateria.locationmanager.util;

/**
 * Finds Unicode emoji (pictographs, symbols, dingbats, flags, keycaps) in text the user typed:
 * names, remarks and search keys must not contain them. Chinese and other text passes. (The
 * chat's own "[tag]" faces are EmojiManager's business.)
 */
public class EmojiChecker
{
	/**
	 * 是否含有emoji表情
	 */
	public boolean containsEmoji(String text)
	{
		if (text == null)
		{
			return false;
		}
		int i = 0;
		while (i < text.length())
		{
			int codePoint = text.codePointAt(i);
			if (isEmoji(codePoint))
			{
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}

	private boolean isEmoji(int c)
	{
		return (c >= 0x1F000 && c <= 0x1FAFF) // mahjong, cards, enclosed, pictographs, emoticons, transport, flags
				|| (c >= 0x2600 && c <= 0x27BF) // miscellaneous symbols, dingbats
				|| (c >= 0x2300 && c <= 0x23FF) // watch, hourglass, media keys
				|| (c >= 0x2B05 && c <= 0x2B55) // arrows, squares, star, circle
				|| c == 0x2934 || c == 0x2935
				|| c == 0x3030 || c == 0x303D || c == 0x3297 || c == 0x3299
				|| c == 0x200D // zero width joiner of emoji sequences
				|| c == 0x20E3 // keycap
				|| (c >= 0xFE00 && c <= 0xFE0F) // variation selectors
				|| (c >= 0xE0020 && c <= 0xE007F); // tags of subdivision flags
	}
}
