/*
 * Holds the chat and name texts as mutable static fields that the plugin overwrites from config,
 * and fills placeholders in them. Templates use %v, %a, %h, %m and %s. The defaults write these
 * with %% so that String.format leaves a single %.
 */
package me.ElvoLia.Rec;

import org.bukkit.ChatColor;

public class Strings {
	
	/**
	 * ChatColor values print as colour codes, so every prefix and template embeds them directly.
	 */
	public static String CHAT_PREFIX=String.format("[%sRecording%s]",ChatColor.AQUA,ChatColor.RESET);
	public static String NAME_PREFIX=String.format("%s[Rec]%s",ChatColor.DARK_RED,ChatColor.RESET);
	/**
	 * Has no reset code, so the colour carries into the list name; its default length is 7
	 * characters (a two-character colour code plus "[Rec]").
	 */
	public static String LIST_PREFIX=String.format("%s[Rec]",ChatColor.DARK_RED);
	
	public static String NAME=String.format("==== %sMineSA-Rec v%%v%s ====",ChatColor.GOLD,ChatColor.RESET);
	public static String AUTHORS=String.format("==== %sWritten by  %%a%s ====",ChatColor.GOLD,ChatColor.RESET);
	public static String RECORD_START=String.format("You are now in recording mode!");
	public static String CHAT_OFF=String.format("Chat messages are %soff%s!",ChatColor.RED,ChatColor.RESET);
	public static String STOP_COMMAND=String.format("Say %s/rec%s to stop recording.",ChatColor.RED,ChatColor.RESET);
	public static String RECORD_TIME=String.format("You have been recoring for %s%%h%s hours and %s%%m%s minutes!",ChatColor.RED,ChatColor.RESET,ChatColor.RED,ChatColor.RESET);
	public static String RECORD_END=String.format("You are no longer in recording mode!");
	public static String CHAT_ON=String.format("Chat messages are %son%s!",ChatColor.RED,ChatColor.RESET);
	public static String RECORD_LENGTH=String.format("You recorded for %%h hours %%m minutes and %%s seconds!");
	
	/**
	 * Replaces each placeholder with replaceAll and puts CHAT_PREFIX and a space in front. Callers
	 * pass null only for placeholders the template does not contain. Values go in as regex
	 * replacement text.
	 */
	public static String format(String s, String version, String authors, String hours, String minutes, String seconds){
		return String.format("%s %s",CHAT_PREFIX,s.replaceAll("%v",version).replaceAll("%a", authors).replaceAll("%h",hours).replaceAll("%m", minutes).replaceAll("%s", seconds));
	}
	
	public static String formatName(String name){
		return String.format("%s %s",NAME_PREFIX,name);
	}
	
	public static String formatList(String name){
		// Caps the total at 16 characters, e.g. the 7-character default prefix leaves 9, so
		// "LongPlayerName" becomes "LongPlaye"; a prefix of exactly 16 leaves no room for the
		// name.
		int length=LIST_PREFIX.length();
		if(length > 16) throw new IllegalArgumentException("LIST_PREFIX must be less than 16 characters long!");
		length = 16-length;
		return String.format("%s%s",LIST_PREFIX,name.length() <= length ? name : name.substring(0,length));
	}
}
