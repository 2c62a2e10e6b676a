/*
 * Turns streaming recognizer output into punctuated Chinese text, converting sentence-end and
 * silence tokens into full-width commas. State carries across calls: fullText accumulates the
 * normalized partials, and pendingPrefix holds a comma withheld from the end of one partial so
 * that it is emitted at the start of the next. reset clears both.
 */
package cn.gardario.asr.util;

import java.util.regex.Pattern;

public class PunctuationFilter {
	final static Pattern leadingCommaPattern = Pattern.compile("^，");
	final static Pattern trailingCommaPattern = Pattern.compile("，$");

	public String pendingPrefix = ""; // pending prefix, separated by comma
	public String fullText = ""; // without pending prefix

	/**
	 * Example: "你好</s>" normalizes to "你好，", so this returns "你好" and leaves "，" pending. A
	 * following "世界" then returns "，世界" and clears the pending comma.
	 */
	public String formatPartial(String partial) {
		if (partial == null || "".equals(partial)) {
			return "";
		}
		partial = this.normalize(partial);
		// A leading comma is stripped when nothing has been accumulated yet or a comma is already
		// pending, so text neither starts with a comma nor doubles one.
		if ("".equals(fullText) || !"".equals(pendingPrefix)) {
			partial = leadingCommaPattern.matcher(partial).replaceAll("");
		}
		fullText += partial;

		String result = partial;

		if (this.endsWithComma(partial)) {
			result = Pattern.compile("，$").matcher(partial).replaceAll("");
			pendingPrefix = "，";
		} else {

			result = pendingPrefix + result;
			pendingPrefix = "";
		}

		return result;
	}

	public void reset() {
		fullText = "";
		pendingPrefix = "";
	}

	public String normalize(String sentence) {
		if (sentence == null || "".equals(sentence)) {
			return "";
		}
		// Example: "<s>你好</s></s>" becomes "你好，". If fullText already ends with a comma, the
		// trailing comma here is dropped as well.
		sentence = Pattern.compile("<s>|<unk>").matcher(sentence)
				.replaceAll("");
		sentence = Pattern.compile("(</s>)+|<SIL>").matcher(sentence)
				.replaceAll("，");
		sentence = Pattern.compile("，，").matcher(sentence).replaceAll("，");
		if (this.endsWithComma(fullText)) {
			sentence = trailingCommaPattern.matcher(sentence).replaceAll("");
		}
		return sentence;
	}

	public boolean startsWithComma(String sentence) {
		if ("".equals(sentence)) {
			return false;
		}
		return Pattern.compile("^，").matcher(sentence).find();
	}

	public boolean endsWithComma(String sentence) {
		if ("".equals(sentence)) {
			return false;
		}
		return Pattern.compile("，$").matcher(sentence).find();
	}

	public String finishSentence(String sentence) {
		Pattern trailingCommaPattern = Pattern.compile("(，$)");
		// Only 请问 is anchored to the start. 为什么, 为啥 and 怎么 match anywhere, and 吗 or 呢 match only
		// at the end.
		Pattern questionPattern = Pattern
				.compile("([吗呢]$)|(^(请问)|(为(什么|啥))|(怎么))");
		sentence = normalize(sentence);
		sentence = trailingCommaPattern.matcher(sentence).replaceAll("");
		// fullText is read but not updated here; only pendingPrefix is cleared.
		if ("".equals(sentence) && "".equals(fullText)) {
			return sentence;
		} else {
			if ("".equals(fullText) || !"".equals(pendingPrefix)) {
				sentence = leadingCommaPattern.matcher(sentence).replaceAll("");
			}

			if (!"".equals(fullText)) {
				sentence = pendingPrefix + sentence;
				pendingPrefix = "";
			}
			if (questionPattern.matcher(sentence).find()) {
				return sentence + "？";
			} else {
				return sentence + "。";
			}
		}
	}
}
