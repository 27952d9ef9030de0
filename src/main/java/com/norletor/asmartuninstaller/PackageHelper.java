/*
 * Calls PackageManager methods through reflection: one asks the system to free storage, passing
 * the data partition's total size as the amount wanted, and one requests size statistics for a
 * package. Results arrive through the observer stub the caller passes in. Any lookup or invocation
 * failure is printed and swallowed, so the caller sees no error.
 */
package com.norletor.asmartuninstaller;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.Method;

public class PackageHelper 
{
	private PackageManager packageManager = null;
	private Context context = null;
	
	public PackageHelper(Context context)
	{
		this.context = context;
		packageManager = this.context.getPackageManager();
	}
	
	/**
	 * Total size of the data partition: block size times block count from StatFs, e.g. 4096-byte
	 * blocks times 1,000,000 blocks gives 4,096,000,000 bytes. A fixed byte count is used when the
	 * data directory is null.
	 */
	@SuppressWarnings("deprecation")
	private static long getDataPartitionSize()
	{
		long size = 0;
		File path = Environment.getDataDirectory();
		if(path == null)
		{
			size = 1024888192;
		}
		else
		{
			String parPath = path.getPath();
			StatFs stat = new StatFs(parPath);
			long blocksize = stat.getBlockSize();
			long blockCount = stat.getBlockCount();
			// Both values are already long before multiplying, so large partitions do not overflow
			// int.
			size = blocksize * blockCount;
		}
		
		return size;
	}
	
	/**
	 * free internal storage. this method needs to collaborate with interface "android.content.pm.IPackageDataObserver"
	 * @param pdo
	 */
	public void freeStorage(IPackageDataObserver.Stub pdo)
	{
		Class pmcls = null;
		
		String target = "android.content.pm.PackageManager";
		String methodName = "freeStorageAndNotify";

		try 
		{
			pmcls = Class.forName(target); 
			Class[] paramtype = new Class[2]; 
			paramtype[0] = long.class;
			paramtype[1] = IPackageDataObserver.class;
			
			// getDeclaredMethod searches only PackageManager itself and needs the exact parameter
			// types long and IPackageDataObserver.
			Method method = pmcls.getDeclaredMethod(methodName, paramtype);
			Object[] params = new Object[2];
			params[0] = getDataPartitionSize();
			params[1] = pdo;
			
			method.invoke(context.getPackageManager(), params);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * get package size information. this method needs to collaborate with interface "android.content.pm.IPackageStatsObserver"
	 * @param pkgname
	 * @param pso
	 */
	public void getPackageSize(String pkgname, IPackageStatsObserver.Stub pso)
	{
		try
		{
			Method getPkgSizeInfo = PackageManager.class.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			// setAccessible lets the call go through even when the method is not public.
			getPkgSizeInfo.setAccessible(true);
			getPkgSizeInfo.invoke(packageManager, pkgname, pso);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
