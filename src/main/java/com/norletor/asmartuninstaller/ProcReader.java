/*
 * Reads fields of a process's /proc/<pid>/stat and /proc/<pid>/statm lines by name, and reads the
 * boot time from /proc/stat. Static patterns built once with PatternBuilder map each field name to
 * a capture group. Each instance parses its two files lazily on the first field request and keeps
 * the matcher for later calls. A state of 2 means not yet parsed, 0 parsed, and 1 unreadable or
 * unmatched, after which lookups return null without rereading.
 */
package com.norletor.asmartuninstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcReader 
{
	private static Pattern statPattern;
	private static Map statIndexes;
	private static Pattern statmPattern;
	private static Map statmIndexes;
	
	/**
	 * The stat pattern needs all listed fields in this order, separated by whitespace; a line that
	 * cannot supply them fails to match and sets the stat state to 1.
	 */
	static
	{
		PatternBuilder builder = new PatternBuilder();
		builder.addGroup("pid", "\\d+");
		// The greedy match lets a command name containing spaces still line up with the fields
		// after it.
		builder.addGroup("comm", "\\(.*\\)");
		builder.addGroup("state", "[A-Z]");
		builder.addGroup("ppid", "\\d+");
		builder.addGroup("pgrp", "\\d+");
		builder.addGroup("session", "\\d+");
		builder.addGroup("tty_nr", "\\d+");
		// tpgid uses \S+ rather than digits, and priority and nice accept a minus sign, so
		// negative values such as -1 still match.
		builder.addGroup("tpgid", "\\S+");
		builder.addGroup("flags", "\\d+");
		builder.addGroup("minflt", "\\d+");
		builder.addGroup("cminflt", "\\d+");
		builder.addGroup("majflt", "\\d+");
		builder.addGroup("cmajflt", "\\d+");
		builder.addGroup("utime", "\\d+");
		builder.addGroup("stime", "\\d+");
		builder.addGroup("cutime", "\\d+");
		builder.addGroup("cstime", "\\d+");
		builder.addGroup("priority", "-?\\d+");
		builder.addGroup("nice", "-?\\d+");
		builder.addGroup("ignore1", "\\d+");
		builder.addGroup("itrealvalue", "\\d+");
		builder.addGroup("starttime", "\\d+");
		builder.addGroup("vsize", "\\d+");
		builder.addGroup("rss", "\\d+");
		builder.addGroup("rlim", "\\d+");
		builder.addGroup("startcode", "\\d+");
		builder.addGroup("endcode", "\\d+");
		builder.addGroup("startstack", "\\d+");
		builder.addGroup("kstkesp", "\\d+");
		builder.addGroup("kstkeip", "\\d+");
		builder.addGroup("signal", "\\d+");
		builder.addGroup("blocked", "\\d+");
		builder.addGroup("sigignore", "\\d+");
		builder.addGroup("sigcatch", "\\d+");
		builder.addGroup("wchan", "\\d+");
		builder.addGroup("nswap", "\\d+");
		builder.addGroup("cnswap", "\\d+");
		builder.addGroup("exit_signal", "\\d+");
		builder.addGroup("processor", "\\d+");
		builder.addGroup("rt_priority", "\\d+");
		builder.addGroup("policy", "\\d+");
		statPattern = builder.compile();
		statIndexes = builder.groupIndexes;
		
		PatternBuilder builder_m = new PatternBuilder();
		builder_m.addGroup("size", "\\d+");
		builder_m.addGroup("resident", "\\d+");
		builder_m.addGroup("share", "\\d+");
		statmPattern = builder_m.compile();
		statmIndexes= builder_m.groupIndexes;
	}
	
	private int statState;
	private int statmState;
	private int pid;
	private Matcher statMatcher;
	private Matcher statmMatcher;
	
	/**
	 * Both states start at 2, so nothing is read until a field is first requested.
	 */
	public ProcReader(int pid)
	{
		this.pid = pid;
		this.statState = 2;
		this.statmState = 2;
	}
	
	/**
	 * Returns the btime value from /proc/stat, e.g. "btime 12345" gives 12345; returns 0 if the
	 * line is missing, does not split into exactly two space-separated parts, or does not parse.
	 */
	public static long readBootTime()
	{
		String line = readLineStartingWith("/proc/stat", "btime");
		long result = 0;
		if(line == null)
			return result;
		String[] fields = line.split(" ");
		if(fields.length == 2)
		{
			try
			{
				result = Long.parseLong(fields[1]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the first line beginning with the prefix, or null when none does or reading fails;
	 * the readers are closed on both the found and not-found paths.
	 */
	private static String readLineStartingWith(String path, String pattern)
	{
		File src = new File(path);
		
		String s = null;
		try
		{
			FileReader fr = null;
			fr = new FileReader(src);
			BufferedReader br = new BufferedReader(fr,4096);
			try
			{
				while((s= br.readLine())!= null)
				{
					if(s.startsWith(pattern))
					{
						br.close();
						fr.close();
						break;
					}
				}
				if(s == null)
				{
					br.close();
					fr.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				s = null;
			}
		}
		catch(FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		return s;
	}
	
	/**
	 * retrieve info from /proc/<pid>/statm
	 */
	private void parseStatm()
	{
		String str = readFileLine("/proc/"+this.pid+"/statm");
		if(str == null)
		{
			statmState = 1;
		}
		else
		{
			Matcher m = statmPattern.matcher(str);
			if(m.find())
			{
				statmMatcher = m;
				statmState = 0;
			}
			else
				statmState = 1;
		}
	}
	
	/**
	 * Returns only the first line of the file, or null if it cannot be opened or read.
	 */
	private static String readFileLine(String path)
	{
		File src = new File(path);
		
		String s = null;
		try
		{
			FileReader fr = null;
			fr = new FileReader(src);
			LineNumberReader ln = new LineNumberReader(fr, 4096);
			if(ln.getLineNumber() == 0)
			{
				try
				{
					s = ln.readLine();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					fr.close();
				}
			}
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}
		return s;
	}
	
	/**
	 * retrieve info from /proc/<pid>/stat
	 */
	private void parseStat()
	{
		String str = readFileLine("/proc/"+this.pid+"/stat");
		if(str == null)
		{
			setStatState(1);
		}
		else
		{
			Matcher m = statPattern.matcher(str);
			if(m.find())
			{
				statMatcher = m;
				setStatState(0);
			}
			else
				setStatState(1);
		}
	}
	
	public String getStatmField(String field)
	{
		String result = null;
		if(statmState == 2)
		{
			parseStatm();
		}
		if(statmState != 1)
		{
			// The field name must be a key of statmIndexes: an unknown name gives a null Integer
			// whose unboxing throws outside the try.
			int idx = (Integer)statmIndexes.get(field);
			try
			{
				// For a statm line "1200 300 150 ...", size gives "1200", resident "300" and share
				// "150".
				result = statmMatcher.group(idx);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Setting 2 makes the next getStatField reread and reparse the stat file; statm has no such
	 * setter, so its values stay as first read.
	 */
	public void setStatState(int state)
	{
		this.statState = state;
	}
	
	/**
	 * Returns the captured text as is, e.g. for "123 (app) S 1 ..." the comm field is "(app)" with
	 * its parentheses.
	 */
	public String getStatField(String field)
	{
		String result = null;
		if(statState == 2)
		{
			parseStat();
		}
		if(statState != 1)
		{
			int idx = (Integer)statIndexes.get(field);
			try
			{
				result = statMatcher.group(idx);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
