package com.obdator.engine.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the signing-certificate blocks out of an APK file and reduces each one to an MD5
 * fingerprint.
 */
final class ApkSignatures
{
	/**
	 * Returns one CertData per matching entry, an empty list when the APK has none, or null when
	 * the file cannot be opened or read.
	 */
	static ArrayList readSignatureFiles(String fileName)
	{
		// read in all .RSA and .DSA signature files in the APK
		FileInputStream fis = null;
		ZipInputStream zis = null;
		String fileEntryName = null;
		ArrayList sigDataList = new ArrayList();
		try
		{
			// open the apk file as a stream
			fis = new FileInputStream(fileName);
			zis = new ZipInputStream(fis);

			ZipEntry zipEntry = null;
			while ((zipEntry = zis.getNextEntry()) != null)
			{
				// skip directories
				if (zipEntry.isDirectory())
					continue;

				// The match is case-sensitive and checks the whole path, so ".RSA" or ".DSA"
				// anywhere in an entry's name counts, not only under META-INF.
				fileEntryName = zipEntry.getName();
				// we only want to return the signature files
				if (fileEntryName.contains(".RSA") || fileEntryName.contains(".DSA"))
				{
					// create a buffer, output stream and read the file into it
					byte[] byteArray = null;
					int bufferSize = 4096;
					if (byteArray == null)
					{
						byteArray = new byte[bufferSize];
					}

					// keep reading in bits of the file until we reach the end
					int readByteCount;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					BufferedOutputStream bos = new BufferedOutputStream(baos, bufferSize);
					// Reading from the ZipInputStream stops at the end of the current entry, so
					// this loop copies exactly one entry's bytes.
					while ((readByteCount = zis.read(byteArray, 0, bufferSize)) != -1)
					{
						bos.write(byteArray, 0, readByteCount);
					}

					bos.flush();
					// Closing the buffered stream also closes the ByteArrayOutputStream, which has
					// no effect on it, so toByteArray() below still returns the data.
					bos.close();

					// let's create a new object with the signature data
					sigDataList.add(new CertData(zipEntry.getName(), baos.toByteArray()));
					zis.closeEntry();
				}
			}

			// only process the apk signature files if we found some
			if (sigDataList.size() > 0)
			{
				// Hashes are computed before caching, so every CertData is passed on with its
				// checksum either set or null.
				computeCertificateHashes(sigDataList);
				cacheSignatures(fileName, sigDataList);
			}
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
		catch (IOException e)
		{
			return null;
		}
		finally
		{
			// close the streams that we opened above
			try
			{
				// Closing the zip stream also closes the file stream beneath it; the second close
				// below is then a no-op.
				if (zis != null)
					zis.close();
			}
			catch (Exception e)
			{

			}

			try
			{
				if (fis != null)
					fis.close();
			}
			catch (Exception e)
			{

			}
		}

		return sigDataList;
	}

	/**
	 * Returns null when there is no package manager, the package is not installed, or its APK
	 * could not be read.
	 */
	static ArrayList getApkSignatures(Context context, String packageName)
	{
		ArrayList certificateFileList = null;

		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null)
		{
			try
			{
				// query the package manager for the apk info
				ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
				certificateFileList = readSignatureFiles(appInfo.sourceDir);
			}
			catch (PackageManager.NameNotFoundException notFoundException)
			{

			}
		}

		return certificateFileList;
	}

	/**
	 * Sets each entry's checksum to a lowercase hex MD5 of its certificate, or null if the block
	 * cannot be parsed or hashed.
	 */
	private static void computeCertificateHashes(ArrayList certificateFileList)
	{
		// if we were able to read the certificate file with all their chains,
		// we will compute the certificate checksum for the entire chain
		for (int i = 0; i < certificateFileList.size(); i++)
		{
			CertificateFactory certificateFactory = null;

			ByteArrayInputStream bais = new ByteArrayInputStream(((CertData) (certificateFileList.get(i))).getData());
			Collection collection = null;
			try
			{
				certificateFactory = CertificateFactory.getInstance("X509");
				collection = certificateFactory.generateCertificates(bais);
			}
			catch (CertificateException certificateException)
			{
				// just set the checksum to null as we will finish the rest of the
				// scan without this data
				((CertData) (certificateFileList.get(i))).setChecksum(null);
			}

			// Also reached after a CertificateException, because collection is still null then.
			if (collection == null || collection.isEmpty())
			{
				((CertData) (certificateFileList.get(i))).setChecksum(null);
				continue;
			}

			// now let's start looping through and get the MD5 hashes
			Certificate[] certChain = (Certificate[]) collection.toArray(new Certificate[collection.size()]);
			// Each certificate overwrites the checksum, so an entry keeps the hash of the last
			// certificate in its collection.
			for (int loopCount = 0; loopCount < certChain.length; loopCount++)
			{
				// generate the MD5 hash
				MessageDigest messageDigest = null;
				try
				{
					X509Certificate x509Certificate = (X509Certificate) certChain[loopCount];
					byte[] certEncoding = x509Certificate.getEncoded();
					messageDigest = MessageDigest.getInstance("MD5");
					byte[] byteMD5Hash = messageDigest.digest(certEncoding);

					StringBuffer sbMD5Hash = new StringBuffer();
					for (int x = 0; x < byteMD5Hash.length; x++)
					{
						// The 0xFF mask keeps negative bytes from sign-extending. For example,
						// byte -1 becomes "ff", and 0x0A becomes "a", which is padded to "0a". A
						// 16-byte digest gives 32 characters.
						String hex = Integer.toHexString(0xFF & byteMD5Hash[x]);
						if (hex.length() == 1)
							sbMD5Hash.append("0");

						sbMD5Hash.append(hex);
					}

					((CertData) (certificateFileList.get(i))).setChecksum(sbMD5Hash.toString());
				}
				catch (ClassCastException classCastException)
				{
					((CertData) (certificateFileList.get(i))).setChecksum(null);
				}
				catch (CertificateEncodingException certificateEncodingException)
				{
					((CertData) (certificateFileList.get(i))).setChecksum(null);
				}
				catch (NoSuchAlgorithmException noSuchAlgorithmException)
				{
					((CertData) (certificateFileList.get(i))).setChecksum(null);
				}
			}
		}
	}

	private static void cacheSignatures(String fileName, ArrayList certificateFileList)
	{
		// We read the certificate information from the file every time.
	}
}
