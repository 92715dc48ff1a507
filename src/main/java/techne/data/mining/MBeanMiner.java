/*
 * Renders attributes of registered MBean servers as one HTML report. getDumpAllMBeans writes a
 * header with the current time and the JVM start time. For each MBean server found through
 * MBeanServerFactory it runs five name-pattern queries (data sources, thread pools, executors, web
 * modules, servlets). It passes each result set to dumpMbeans with that group's attribute names,
 * and dumpMbeans writes the group as one table. Everything is written through a PrintWriter into a
 * byte buffer and returned as a string. Any failure prints a stack trace and yields null.
 */
package techne.data.mining;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class MBeanMiner {

	/**
	 * Writes one HTML table with a header row of "ObjectName" plus one column per requested
	 * attribute, and one row per MBean. A missing attribute leaves its cell empty; any other
	 * lookup failure is written in its cell.
	 */
	public static void dumpMbeans(Set<ObjectInstance> _mbeans, PrintWriter out,MBeanServer mbeanServer, String... mbeanAttributes) 
			throws Exception {
	
		out.write("<table border='1'>");
		out.write("<tr>");
		out.print("<th>ObjectName</th>");
		// Attribute names go into the header cells exactly as passed, without escaping, and they
		// set the column order used for every row.
		for (String mbeanAttribute : mbeanAttributes)
			out.print("<th>" + mbeanAttribute + "</th>");
	
		out.println("</tr>");
	
		// Rows follow the iteration order of the set the query returned, so their order is not
		// guaranteed to be stable.
		for (ObjectInstance objectInstance : _mbeans) {
			ObjectName objectName = objectInstance.getObjectName();
			out.print("<tr><td>" + objectName + "</td>");
			for (String mbeanAttribute : mbeanAttributes) {
				Object attribute = "";
				try {
					attribute = mbeanServer.getAttribute(objectName,mbeanAttribute);
				} catch (AttributeNotFoundException ex) {
				} catch (Exception ex) {
					// Any other lookup failure is shown in its cell, so the rest of the report is
					// still written.
					attribute = ex;
				}
				// The cell shows the value's toString form, so a caught exception appears as its
				// class name and message.
				out.print("<td>" + attribute + "</td>");
			}
			out.println("</tr>");
		}
		out.println("</table>");
	
	}

	public static String getDumpAllMBeans() throws UnsupportedEncodingException
	{
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    PrintWriter pw = new PrintWriter(baos)) {
			// StartTime of the runtime MXBean is the JVM start in epoch milliseconds, and the
			// server returns it boxed as a Long, which is what allows the cast.
			long startime = (Long) ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName("java.lang:type=Runtime"), "StartTime");
			pw.write("time: " + new Timestamp(System.currentTimeMillis()).toString()+ ", start-time: " + new Timestamp(startime).toString()+"<br>");
	
			{
				// A null agent id makes the factory return every MBean server created through it,
				// and each one gets its own section of the report.
				List<MBeanServer> mbeanServers = MBeanServerFactory.findMBeanServer(null);
				Set<ObjectInstance> mbeans;
				for (MBeanServer mbeanServer : mbeanServers) {
	
					pw.println("<h1> MbeanServer domain = " + mbeanServer.getDefaultDomain() + "</h1>");
					pw.println("<h2>DataSource</h2>");
					mbeans = mbeanServer
							.queryMBeans(
									new ObjectName("Catalina:type=DataSource,context=/,*,class=javax.sql.DataSource"),
									null);
					dumpMbeans(mbeans, pw,mbeanServer, "numActive", "numIdle", "maxActive");
					// The count is the size of the queried set, which equals the number of table
					// rows just written.
					pw.write("Total mbeans count <b>" + mbeans.size() + "</b>");
	
					pw.println("<h2>Http Thread Pools</h2>");
					mbeans = mbeanServer.queryMBeans(new ObjectName("Catalina:type=ThreadPool,*"), null);
					dumpMbeans(mbeans, pw,mbeanServer, "currentThreadsBusy", "currentThreadCount",
							"maxThreads");
					pw.write("Total mbeans count <b>" + mbeans.size() + "</b>");
	
					pw.println("<h2>Http Executors</h2>");
					mbeans = mbeanServer.queryMBeans(new ObjectName("Catalina:type=Executor,*"), null);
					dumpMbeans(mbeans, pw,mbeanServer, "activeCount", "queueSize", "poolSize",
							"completedTaskCount", "maxThreads");
					pw.write("Total mbeans count <b>" + mbeans.size() + "</b>");
	
					pw.println("<h2>Web Modules</h2>");
					mbeans = mbeanServer.queryMBeans(new ObjectName("Catalina:j2eeType=WebModule,*"),null);
					dumpMbeans(mbeans, pw,mbeanServer, "path", "state", "docBase");
					pw.write("<em>State : 0 STARTING, 1 RUNNING, 3 STOPPED, 4 FAILED</em><br/>");
					pw.write("Total mbeans count <b>" + mbeans.size() + "</b>");
	
					pw.println("<h2>Servlets</h2>");
					mbeans = mbeanServer.queryMBeans(new ObjectName("Catalina:j2eeType=Servlet,*"), null);
					dumpMbeans(mbeans, pw,mbeanServer, "processingTime", "errorCount", "requestCount");
					pw.write("Total mbeans count <b>" + mbeans.size() + "</b>");
	
				}
			}
			// The writer must be flushed before the buffer is read, otherwise output still held in
			// the PrintWriter would be missing from the string.
			pw.flush();
			// The try-with-resources block closes the writer again on exit, which has no further
			// effect on a closed PrintWriter.
			pw.close();
			
			return new String(baos.toString("UTF-8"));
	
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null rather than an exception whenever a query, the attribute read or
			// the encoding fails.
			return null;
		}
	
	}


}
