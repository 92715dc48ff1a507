/*
 * Builds a ZIP archive in memory that holds a snapshot of this JVM: system properties, network
 * interfaces, memory figures, VM arguments, a thread dump, a heap dump and an HTML MBean report.
 * Each snapshot is a separate entry under a folder named by the caller. The bytes are collected in
 * a buffer and returned.
 */
package techne.data.mining;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JVMMiner {
	
	public static String getVMArguments(){
		// getInputArguments returns a List of strings, so concatenating it with "" yields the
		// list's bracketed form, such as "[-Xmx512m, -Dx=1]".
		return ManagementFactory.getRuntimeMXBean().getInputArguments()+"";
	}


	public static byte[] dumpAllToZip(String dirname) throws IOException, ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException{

		
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream(); ZipOutputStream zos = new ZipOutputStream(baos)){
			// The folder entry ends in "/" and is written first, so that unzip tools create the
			// folder before the files under it.
			ZipEntry ze= new ZipEntry(dirname+"/");
			zos.putNextEntry(ze);
			
			//Propriedades
			ze		= new ZipEntry(dirname+"/system.properties");
			zos.putNextEntry(ze);
			// Properties.store flushes but does not close the stream it writes to, so later
			// entries can still be added to the same archive.
			System.getProperties().store(zos, "comments");

			//Interfaces
			ze		= new ZipEntry(dirname+"/interfaces.txt");
			zos.putNextEntry(ze);
			// String.getBytes without a charset encodes with the platform default charset, and the
			// entries below do the same.
			zos.write(NetworkMiner.getInterfaces().getBytes());

			//Memory
			ze		= new ZipEntry(dirname+"/memory.txt");
			zos.putNextEntry(ze);
			zos.write(MemoryMiner.getMemoryState().getBytes());

			//VmArgs
			ze		= new ZipEntry(dirname+"/vmargs.txt");
			zos.putNextEntry(ze);
			zos.write(getVMArguments().getBytes());
			
			//Thread Dump
			ze		= new ZipEntry(dirname+"/threads.tdump");
			zos.putNextEntry(ze);
			zos.write(ThreadMiner.getThreadDump().getBytes());
			
			//Hprof
			ze		= new ZipEntry(dirname+"/heap.hprof");
			zos.putNextEntry(ze);
			zos.write(ThreadMiner.dumpHeap2Bytes());	
			
			//JMX
			ze		= new ZipEntry(dirname+"/mbeans.html");
			zos.putNextEntry(ze);
			zos.write(MBeanMiner.getDumpAllMBeans().getBytes());		
			
			// complete the archive before reading the buffer
			zos.finish();
			return baos.toByteArray();
			
		}
		

	}
	

	
}
