/*
 * Case-insensitive substring test: returns true when input occurs anywhere in data.
 */
package com.lantavia.tmsdroid.util;

public class StringUitl {
	
	/**
	 * 匹配字符串
	 * @param input 输入的字符串
	 */
	public static boolean compareString(String input, String data){
		 input = input.toLowerCase();  
		 data=  data.toLowerCase();   	
		 boolean compareBool = false;
		 if(input.length() <= data.length()){
				int input_length = input.length();
				int data_length = data.length();
				// Slides a window of input's length across data; "AB" in "xaby" matches at i=1. An
				// empty input matches at i=0, and an input longer than data skips the loop and
				// returns false.
				for(int i = 0; i+ input_length <= data_length; i++){
					if(data.substring(i, i+input_length).equals(input)){
						compareBool = true;
						break;
					}
				}
		 }
		 return compareBool;
	}

}
