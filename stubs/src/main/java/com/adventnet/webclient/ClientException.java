// Stand-in for the maker's web client exception, thrown by web component renderers.
package com.adventnet.webclient;

public class ClientException extends Exception
{
	public ClientException(String message)
	{
		super(message);
	}
}
