/*
 * Builds a regex from capturing groups joined by whitespace, recording each name's group number,
 * starting at 1, for later Matcher.group lookups.
 */
package com.norletor.asmartuninstaller;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

class PatternBuilder 
{
	StringBuffer regex = new StringBuffer();
	int groupCount = 1;
	Map groupIndexes = new HashMap();

	Pattern compile(){
		return Pattern.compile(regex.toString(), 0);
	}
	
	void addGroup(String name, String r){
		if(groupCount > 1) {
			regex.append("\\s+");
		}
		regex.append("(");
		regex.append(r);
		regex.append(")");
		groupIndexes.put(name, Integer.valueOf(groupCount));
		groupCount++;
	}
}
