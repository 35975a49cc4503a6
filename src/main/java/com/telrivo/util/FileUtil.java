package com.telrivo.util;

import java.io.File;

/**
 * 文件目录辅助类
 */
public class FileUtil
{
	private FileUtil(){}

	/**
	 * 目录不存在时创建(含上级目录)
	 * @param String dir 目录路径
	 */
	public static void createDir(String dir)
	{
		File file = new File(dir);
		if(!file.exists())
		{
			file.mkdirs();
		}
	}

	/**
	 * 删除目录下的所有文件(不含子目录)
	 * @param String dir 目录路径
	 */
	public static void deleteDirFiles(String dir)
	{
		File[] files = new File(dir).listFiles();
		if(files == null)
		{
			return;
		}
		for(int i=0;i<files.length;i++)
		{
			if(files[i].isFile())
			{
				files[i].delete();
			}
		}
	}
}
