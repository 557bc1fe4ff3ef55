package org.renvivel.paos.apes.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Holds key/content pairs read from a text stream. Lookups of missing keys add the default to
 * memory only; nothing is written back to a stream.
 */
public class ConfigurationFile {
	/**
	 * The content of the configuration file is a set of Strings. Each key is unic.
	 * 
	 * The file with the preference is an ASCII file. The file is composed of a serial of  line.
	 * each of this line contains a key followed by = and a content. around the keys or the separator there can be any number 
	 * of space that need to be remove (trim)
	 * 
	 * e.g.  aaa = bbbbbbb  eeeee fffff
	 * 
	 * key = aaa
	 * separator = =
	 * content = bbbbbbb  eeeee fffff
	 * 
	 * A line without separator gives a key with an empty content.
	 */
	private InputStream inputStream;
	
	
	private Vector<ConfigParam> configParamVector = new Vector<ConfigParam>();
	
	/**
	 * Only keeps the stream; nothing is parsed until readJarConfigFile is called.
	 */
	public ConfigurationFile (InputStream inputStream)
		throws IOException
	{
		this.inputStream = inputStream;

		System.out.println("ConfigFile (inputStream)=:"+inputStream);
		
	}
	
	/**
	 * Read the configuration stream and extract all parameters to put them on the {key,content} vector.
	 * 
	 * @throws IOException
	 */
	public void readJarConfigFile()
		throws IOException
	{	
		BufferedReader brReadDemoFile = null;
		String ligne;
		
		// Cleared first, so reading again replaces earlier entries and any defaults added by
		// getContent.
		configParamVector.clear();
		
		try
		{
			// InputStreamReader without a charset decodes with the platform default encoding.
			brReadDemoFile =  new BufferedReader( new InputStreamReader( inputStream)) ;
			while ( ( ligne = brReadDemoFile.readLine()) != null)
			{

				// Only the text between the first and second '=' becomes the content. For example,
				// "a = b=c" gives key "a" and content "b". An empty line gives key "" and content
				// "".
				String[] ss =  ligne.split("=");

				ss[0] = ss[0].trim();

				// "key =" also takes this branch, because split drops trailing empty strings.
				// Repeated keys are all stored, and lookups return the first one.
				if (ss.length == 1)
				{
					configParamVector.add( new ConfigParam(ss[0],""));
					continue;
				}
			

				ss[1] = ss[1].trim();

				configParamVector.add( new ConfigParam(ss[0],ss[1]));
			}
		} catch (IOException e) {
			System.out.println("*--ERREUR--readConfigFile--*:"+e);
			throw e;
		}
		
		printAll();
	}

	
	/**
	 * Case-sensitive exact match on the trimmed key. A missing key adds DefaultContent, so later
	 * calls return it even if given another default.
	 */
	public String getContent( String key, String DefaultContent)
	{
		for( int i = 0; i < configParamVector.size(); i++)
		{
			if ( configParamVector.elementAt(i).compareTo(key) == true)
			{
				return configParamVector.elementAt(i).getContent();
			}
		}
		
		writeParam( key, DefaultContent);
		
		return DefaultContent;
	}
	
	/**
	 * Serach through the vector configParamVector if the key exist. If not, the key and content values are drop into a new entry.
	 * 
	 * If the key is found, the content values is updating
	 * 
	 * @param key
	 * @param content
	 */
	private void writeParam( String key, String content)
	{
		for( int i = 0; i < configParamVector.size(); i++)
	    {
			if ( configParamVector.elementAt(i).compareTo(key) == true)
			{
				configParamVector.elementAt(i).setContent(content);
				return;
			}			
		}
		
		configParamVector.add( new ConfigParam( key, content));		
	}
	

	/**
	 * Prints all the parameters
	 */
	private void printAll()
	{
		for( int i = 0; i < configParamVector.size(); i++)
	    {
			ConfigParam cp = configParamVector.elementAt(i);
			System.out.println("configfile: "+i+" key="+cp.key+" content="+cp.content);
		}
		
	}
	
	public class NoSuchKey extends Exception{
		/** serialVersionUID */
		private static final long serialVersionUID = -8702883106840738308L;
	}

	
	private class ConfigParam{
		String key, content;
		
		ConfigParam ( String key, String content)
		{
			this.key = key;
			this.content = content;
		}
		
		/**
		 * Uses String.compareTo, so a null key throws NullPointerException.
		 */
		public boolean compareTo( String key)
		{
			if( this.key.compareTo(key) == 0) return true;
			return false;
		}
		public void setContent( String content)
		{
			this.content = content;
		}

		public String getContent()
		{
			return content;
		}
		
		public String getKey()
		{
			return key;
		}
	}
}
