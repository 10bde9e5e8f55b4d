/*
 * Builds random passwords from lowercase letters, digits and a small set of special characters,
 * using one SecureRandom created in the static block. generatePassword first settles a length
 * between the given bounds. It then fills each position by picking one of the character arrays,
 * with rules for a leading letter, upper-case letters and a fixed count of special characters.
 * testPasswordGen and main only print sample passwords for a range of argument sets.
 */
package com.adventnet.sd.pm.webclient.settings.action;

import java.security.SecureRandom;

public class AscPasswordGenerator
{
	public static final char ALPHA [] = {'a','b','c','d','e','f','g',
			'h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
	
	public static final char NUMERIC	[] = {'0','1','2','3','3','4','5','6','7','8','9'};
	
	public static final char SPLCHAR [] = {'!','@','#','$','-','+'};
	
	
	/**
	 * Shared by every call and created once when the class loads, from the SUN provider's
	 * SHA1PRNG; if that lookup throws, the error is only printed and the field stays unset.
	 */
	public static SecureRandom sRnd;
	
	static
	{
		try
		{
			sRnd = SecureRandom.getInstance("SHA1PRNG","SUN");
		}
		catch(Exception e)
		{
			System.out.println("Error while creating SecureRandom ! ");
		}
	}
	
	public static Exception lengthException;
	
	public static String generatePassword(int minPassLen,int maxPassLen,boolean mixedCaseRqd, boolean splCharRqd, int noOfSplChar, boolean startWithLetter) throws Exception
	{
		int passLen	= 0;
		if(minPassLen < 0 || maxPassLen < 0)
		{
			throw new Exception("Password length cannot be negative !");
		}
		if(minPassLen == maxPassLen)
		{
			passLen = minPassLen;
		}
		else 
		{
			if(minPassLen > maxPassLen)
			{
				throw new Exception("Min password length is greater than Max password length !");
			}

			// Pick a random length up to the maximum and shift it into the allowed range
			passLen = sRnd.nextInt(maxPassLen + 1);
			// passLen is below min here and each step adds max-min, so the result never goes past
			// max: for min 5 and max 10, a draw of 2 becomes 7 and a draw of 0 becomes 5.
			while(passLen < minPassLen)
			{
				passLen += (maxPassLen - minPassLen );
			}
		}
		System.out.println("PassLen : "+passLen);
		// Reached when both bounds are 0, or when min is 0 and the draw is 0, since the loop above
		// never runs for min 0.
		if(passLen == 0)
		{
			throw new Exception("Cant generate password of length 0 !");
		}
		int noOfArr = 2;
		StringBuffer password = new StringBuffer(passLen);
		if(splCharRqd && noOfSplChar > 0)
		{
			noOfArr++;
		}
		int splCharsAdded = 0;
		boolean toggleCase = false;
		for(int i=0; i<passLen; i++)
		{
			int arrayId	= 0;
			if(i==0 && startWithLetter)
			{
				arrayId = 0;
			}
			else if(splCharRqd && noOfSplChar > 0)
			{
				// Once the requested count is reached, the pick drops back to two arrays and
				// arrayId stays 0, so every later position is a letter.
				if(splCharsAdded < noOfSplChar)
				{
					// Remaining positions must all be special characters
					if((passLen-i) == (noOfSplChar-splCharsAdded))
					{
						// For length 6 needing 2 special characters with none placed yet, i = 4
						// leaves 2 slots for 2 characters, so positions 4 and 5 are both forced to
						// be special.
						arrayId = 2;
					}
					else
					{
						arrayId	= sRnd.nextInt(noOfArr);
					}
				}
				else
				{
					noOfArr = 2;
				}
			}
			else
			{
				arrayId	= sRnd.nextInt(noOfArr);
			}
			switch(arrayId)
			{
			case 0:
			{
				int alphaIdx = 0;
				alphaIdx	= sRnd.nextInt(ALPHA.length);
				// With mixed case off, letters stay lower case; with it on, each letter after the
				// first is upper or lower case with even odds.
				if(mixedCaseRqd)
				{
					int charCase = sRnd.nextInt(2);	
					// The first letter is always upper case
					if(!toggleCase)
					{
						charCase = 0;
						toggleCase = true;
					}
					if(charCase == 0)
					{
						password.append(Character.toUpperCase(ALPHA[alphaIdx]));
					}
					else
					{
						password.append(ALPHA[alphaIdx]);
					}
				}
				else
				{
					password.append(ALPHA[alphaIdx]);
				}
			}
			break;

			case 1:
			{	
				int numIdx = 0;
				numIdx = sRnd.nextInt(NUMERIC.length);
				password.append(NUMERIC[numIdx]);
			}		
			break;

			case 2:
			{	
				int splCharIdx = 0;
				splCharIdx = sRnd.nextInt(SPLCHAR.length);
				password.append(SPLCHAR[splCharIdx]);
				splCharsAdded++;
			}
			break;
			}		
		}
		return password.toString();
	}
	
	private static void testPasswordGen(int minPassLen,int maxPassLen,boolean mixedCaseRqd, boolean splCharRqd, int noOfSplChar, boolean startWithLetter) throws Exception
	{
		System.out.println("----------------Test Case------------------");
		System.out.println("Min Pass Len : "+minPassLen+", Max Pass Len : "+maxPassLen+", Mix Case Req : "+mixedCaseRqd+", Spl Char Req : "+splCharRqd+", No of Spl Char : "+noOfSplChar+", Start with Letter : "+startWithLetter);
		System.out.println("");
		for(int i=0; i< 10; i++)
		{
			System.out.println(generatePassword(minPassLen,maxPassLen,mixedCaseRqd,splCharRqd, noOfSplChar, startWithLetter));
		}
		System.out.println("");
	}

	/**
	 * Runs the sample argument sets in order inside one try block, so the first case that throws,
	 * such as the negative bounds, prints its stack trace and ends the run.
	 */
	public static void main(String [] args)
	{
		try
		{
			testPasswordGen(5,10, true, false, 2, true);
			testPasswordGen(4,6, true, false, 2, true);
			testPasswordGen(3,8, true, false, 2, true);
			testPasswordGen(3,4, true, false, 2, true);
			testPasswordGen(6,7, true, false, 2, true);
			testPasswordGen(5,15, true, false, 2, true);
			testPasswordGen(1,3, true, false, 2, true);
			testPasswordGen(10,10, true, false, 2, true);
			testPasswordGen(6,6, true, false, 2, true);
			testPasswordGen(1,1, true, false, 2, true);
			testPasswordGen(1,2, true, false, 2, true);
			testPasswordGen(3,8, true, false, 2, true);
			testPasswordGen(3,8, false, false, 2, true);
			testPasswordGen(1,4, true, false, 2, true);
			testPasswordGen(1,4, false, false, 2, true);
			testPasswordGen(4,17, true, false, 2, true);
			testPasswordGen(4,17, false, false, 2, true);
			testPasswordGen(3,8, false, true, 2, true);
			testPasswordGen(3,8, false, true, 4, true);
			testPasswordGen(3,8, false, true, 6, true);
			testPasswordGen(3,8, false, true, 8, true);
			testPasswordGen(3,8, false, true, 0, true);
			testPasswordGen(3,18, false, true, 5, true);
			testPasswordGen(3,8, true, false, 2, true);
			testPasswordGen(3,8, true, false, 2, false);
			testPasswordGen(3,8, true, true, 2, true);
			testPasswordGen(3,8, true, true, 2, false);
			testPasswordGen(3,18, true, false, 2, true);
			testPasswordGen(3,18, true, false, 2, false);
			testPasswordGen(-1,-10, false, false, 2000, true);
			testPasswordGen(6,3, true, true, 2, true);
			testPasswordGen(0,3, true, true, 2, true);
			testPasswordGen(0,0, true, true, 2, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}	
	}
	
}
