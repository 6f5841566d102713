package com.zoho.deluge.execute;
import com.zoho.deluge.DataTypes;
import com.zoho.deluge.collectionobject.TSHashMap;
import com.zoho.deluge.error.ErrorConstants;
import com.zoho.deluge.error.ExecutionException;
import com.zoho.deluge.file.File;
import com.zoho.deluge.v2.core.datatype.DatatypeFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

/**
 * Built-in functions of the Deluge language: date and time differences, working-day
 * calculations, list operations, file handling and zip compression and extraction.
 */
public class EvalBuiltInFunction
{

	static List<String> default_weekends = new ArrayList<>();
	private String userFormat;
	private String fromTimeZone;
	private String toTimeZone;
	private DatatypeFactory datatypeFactory;
	private static final Integer FILE_SIZE = 500000;
	static Logger logger = Logger.getLogger(EvalBuiltInFunction.class.getName());

	public Timestamp subSeconds(Long arg1, Long arg2)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((Long) arg1 );

		int baseseconds = cal.get(Calendar.SECOND);
		int computeseconds = baseseconds - (Integer) arg2.intValue();
		cal.set(Calendar.SECOND, computeseconds);
		return new Timestamp(cal.getTimeInMillis());

	}

	public Integer hoursbetween(Timestamp arg1,Timestamp arg2)
	{
		long HoursBetween = (arg2.getTime()-arg1.getTime())/3600000;
		return (Integer) (int) HoursBetween;
	}


	public Integer hoursbetween(Date arg1,Date arg2)
	{
		return hoursbetween(totime(arg1), totime(arg2));
	}

	public Integer hoursbetween(Date arg1,Timestamp arg2)
	{
		return hoursbetween(totime(arg1), arg2);
	}

	public Integer hoursbetween(Timestamp arg1,Date arg2)
	{
		return hoursbetween(arg1, totime(arg2));
	}

	public Integer days360(Date arg1,Date arg2)
	{
		long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;
		long msDiff = arg2.getTime() - arg1.getTime();
		long retVal = Math.round(msDiff / (double) MILLIS_PER_DAY);
		return (int)retVal;

	}

	public Integer days360(Timestamp arg1,Timestamp arg2)
	{
		return days360(todate(arg1),todate(arg2));
	}

	public Integer days360(Date arg1,Timestamp arg2)
	{
		return days360(arg1,todate(arg2));
	}

	public Integer days360(Timestamp arg1,Date arg2)
	{
		return days360(todate(arg1),arg2);
	}

	public Integer monthsbetween(Date arg1,Date arg2)
	{
		return (Integer)(days360(arg1,arg2).intValue() / 30);
	}

	public Integer monthsbetween(Timestamp arg1,Timestamp arg2)
	{
		return monthsbetween(todate(arg1),todate(arg2));
	}

	public Integer monthsbetween(Date arg1,Timestamp arg2)
	{
		return monthsbetween(arg1,todate(arg2));
	}
	public Integer monthsbetween(Timestamp arg1,Date arg2)
	{
		return monthsbetween(todate(arg1),arg2);
	}

	public Integer monthsdiff(Date arg1,Date arg2)
	{
		int monthsdiff = getmonth(arg1).intValue() - getmonth(arg2).intValue();
		int yeardiff = getyear(arg1).intValue() - getyear(arg2).intValue();

		int monthsBetween = yeardiff * 12 + monthsdiff;

		if(monthsBetween > 0) {
			if(getday(arg1).intValue() < getday(arg2).intValue()) {
				monthsBetween--;
			}
		}
		else if(monthsBetween < 0) {
			if(getday(arg2).intValue() < getday(arg1).intValue()) {
				monthsBetween++;
			}
		}

		return Math.abs(monthsBetween);

	}

	public Integer monthsdiff(Timestamp arg1,Timestamp arg2)
	{
		return monthsdiff(todate(arg1),todate(arg2));
	}

	public Integer monthsdiff(Date arg1,Timestamp arg2)
	{
		return monthsdiff(arg1,todate(arg2));
	}

	public Integer monthsdiff(Timestamp arg1,Date arg2)
	{
		return monthsdiff(todate(arg1),arg2);
	}

	public Integer yearsbetween(Date arg1,Date arg2)
	{
		return (Integer)(days360(arg1,arg2).intValue() / 365);
	}

	public Integer yearsbetween(Timestamp arg1,Timestamp arg2)
	{
		return yearsbetween(todate(arg1),todate(arg2));
	}

	public Integer yearsbetween(Date arg1,Timestamp arg2)
	{
		return yearsbetween(arg1,todate(arg2));
	}

	public Integer yearsbetween(Timestamp arg1,Date arg2)
	{
		return yearsbetween(todate(arg1),arg2);
	}

	public Integer yearsdiff(Date arg1,Date arg2)
	{
		return (Integer)(monthsdiff(arg1,arg2).intValue() / 12);
	}

	public Integer yearsdiff(Timestamp arg1,Timestamp arg2)
	{
		return yearsdiff(todate(arg1), todate(arg2));
	}

	public Integer yearsdiff(Date arg1, Timestamp arg2)
	{
		return yearsdiff(arg1,todate(arg2));
	}

	public Integer yearsdiff(Timestamp arg1,Date arg2)
	{
		return yearsdiff(todate(arg1),arg2);
	}

	public Integer daysbetween(Date arg1, Date arg2)
	{
		return days360(arg1,arg2);
	}

	public Integer daysbetween(Timestamp arg1, Timestamp arg2)
	{
		return days360(arg1,arg2);
	}

	public Integer daysbetween(Date arg1, Timestamp arg2)
	{
		return days360(arg1, arg2);
	}

	public Integer daysbetween(Timestamp arg1,Date arg2)
	{
		return days360(arg1, arg2);
	}

	public List workdayslist(Timestamp arg1 , Timestamp arg2)
	{
		return workdayslist(arg1, arg2, default_weekends);
	}

	public List workdayslist(Timestamp arg1 , Timestamp arg2, List arg3)
	{
		return workdayslist(arg1,arg2,arg3, new ArrayList());
	}

	public List workdayslist(Timestamp arg1 , Timestamp arg2, List arg3, List arg4)
	{
		return daysBetweenList(arg1.getTime(), arg2.getTime(), arg3, arg4);
	}

	public List workdayslist(Date arg1 , Date arg2)
	{
		return workdayslist(arg1, arg2, default_weekends) ;
	}

	public List workdayslist(Date arg1 , Date arg2, List arg3)
	{
		return workdayslist(arg1,arg2,arg3, new ArrayList());
	}

	public List workdayslist(Date arg1 , Date arg2, List arg3, List arg4)
	{
		return daysBetweenList(arg1.getTime(), arg2.getTime(), arg3, arg4);
	}

	public List workdayslist(Date arg1 , Timestamp arg2)
	{
		return workdayslist(arg1, arg2, default_weekends);
	}

	public List workdayslist(Date arg1 , Timestamp arg2, List arg3)
	{
		return workdayslist(arg1,arg2,arg3, new ArrayList());
	}

	public List workdayslist(Date arg1 , Timestamp arg2, List arg3, List arg4)
	{
		return daysBetweenList(arg1.getTime(), arg2.getTime(), arg3, arg4);
	}

	public List workdayslist(Timestamp arg1 , Date arg2)
	{
		return workdayslist(arg1, arg2, default_weekends);
	}

	public List workdayslist(Timestamp arg1 , Date arg2, List arg3)
	{
		return workdayslist(arg1,arg2,arg3, new ArrayList());
	}

	public List workdayslist(Timestamp arg1 , Date arg2, List arg3, List arg4)
	{
		return daysBetweenList(arg1.getTime(), arg2.getTime(), arg3, arg4);
	}

	public List daysBetweenList(long startDate, long endDate, List arg3, List arg4)
	{
		LocalDate sd = new java.sql.Date(startDate).toLocalDate();
		LocalDate ed = new java.sql.Date(endDate).toLocalDate();

		int numofDays = (int) ChronoUnit.DAYS.between(sd, ed);
		List<Integer> weekendListInt = new ArrayList<Integer>();
		List<Date> holidaysList = new ArrayList<Date>();
		businessDayWrapper(arg3, arg4, weekendListInt, holidaysList);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate);
		ArrayList datesList = new ArrayList();
		for (int i = 0; i <= numofDays ; i++) {
			datesList.add(cal.getTime());
			if(!(arg3.isEmpty() && arg4.isEmpty())) {
				if(!isWorkingDay(cal, weekendListInt, holidaysList)) {
					datesList.remove(cal.getTime());
				}
			}
			cal.add(Calendar.DATE, 1);
		}
		return datesList;
	}

	public List daysBetweenList(Timestamp arg1 , Timestamp arg2)
	{
		LocalDate sd = new java.sql.Date(arg1.getTime()).toLocalDate();
		LocalDate ed = new java.sql.Date(arg2.getTime()).toLocalDate();

		int numofDays = (int) ChronoUnit.DAYS.between(sd, ed);

		List<LocalDate> daysRange = Stream.iterate(sd, date -> date.plusDays(1))
				.limit(numofDays)
				.collect(Collectors.toList());
		return daysRange;
	}

	public Long workdaysbetween(Timestamp arg1 , Timestamp arg2)
	{
		return workdaysbetween(arg1,arg2, default_weekends);
	}

	public Long workdaysbetween(Timestamp arg1 , Timestamp arg2, List arg3)
	{
		return workdaysbetween(arg1,arg2,arg3, new ArrayList());
	}

	public Long workdaysbetween(Timestamp arg1 , Timestamp arg2, List arg3, List arg4)
	{
		return workdaysBetweenDays(arg1.getTime(),arg2.getTime(),arg3, arg4);
	}

	public Long workdaysbetween(Date arg1 , Date arg2)
	{
		return workdaysbetween(arg1,arg2, default_weekends) ;
	}

	public Long workdaysbetween(Date arg1 , Date arg2, List arg3)
	{
		return workdaysbetween(arg1,arg2, arg3, new ArrayList());
	}

	public Long workdaysbetween(Date arg1 , Date arg2, List arg3, List arg4)
	{
		return workdaysBetweenDays(arg1.getTime(),arg2.getTime(),arg3, arg4);
	}

	public Long workdaysbetween(Date arg1 , Timestamp arg2)
	{
		return workdaysbetween(arg1,arg2, default_weekends);
	}

	public Long workdaysbetween(Date arg1 , Timestamp arg2, List arg3)
	{
		return workdaysbetween(arg1,arg2,arg3, new ArrayList());
	}

	public Long workdaysbetween(Date arg1 , Timestamp arg2, List arg3, List arg4)
	{
		return workdaysBetweenDays(arg1.getTime(),arg2.getTime(),arg3, arg4);
	}

	public Long workdaysbetween(Timestamp arg1 , Date arg2)
	{
		return workdaysbetween(arg1,arg2, default_weekends);
	}

	public Long workdaysbetween(Timestamp arg1 , Date arg2, List arg3)
	{
		return workdaysbetween(arg1,arg2,arg3, new ArrayList());
	}

	public Long workdaysbetween(Timestamp arg1 , Date arg2, List arg3, List arg4)
	{
		return workdaysBetweenDays(arg1.getTime(),arg2.getTime(),arg3, arg4);
	}

	public Long workdaysBetweenDays(long arg1 , long arg2, List arg3, List arg4)
	{
		return noOfBusinessDay(arg1,arg2,arg3, arg4);
	}
	
	public boolean contains(List list,Object m) {
		return list.contains(m);
	}
	
	public Object get(List list ,Long val)
	{
		Object o=null;
		try {
			
			o=list.get(val.intValue());
			
		} catch (IndexOutOfBoundsException indexEx) {
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{val.toString(),list.toString()},-1);
		}
		
		return o;
	}
	
	public Integer indexof(List list ,Object val)
	{ 
		try {
			return list.indexOf(val);	
		} catch (ClassCastException ex) {
			ErrorConstants.fileError(102, "incompatiableExpception", "dataTypeMismatchForList", new String[]{val.toString(),list.toString()}, -1);
		}
		return -1;
	}

	public Object getasstring(List list ,Long val) throws Exception
	{
		try {
			Object arg=list.get(val.intValue());
			 if(arg instanceof Map)
			 {
				 arg=new TSHashMap((Map)arg,DataTypes.DelugeType.STRING,userFormat,datatypeFactory);
			 }
			return DataTypes.typeCast(arg, DataTypes.DelugeType.STRING, userFormat,toTimeZone,fromTimeZone,false,datatypeFactory);
		} catch (IndexOutOfBoundsException indexEx) {

			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{val.toString(),list.toString()},-1);
		}
		return null;
	}

	public Integer lastindexof(List list ,Object val)
	{
		try {
			return list.lastIndexOf(val);	
		} catch (ClassCastException ex) {
			ErrorConstants.fileError(102, "incompatiableExpception", "dataTypeMismatchForList", new String[]{val.toString()}, -1);
		}
		return -1;
	} 

	public Object remove(List list ,Long ind)
	{
		try {
			return list.remove(ind.intValue());
		} catch (Exception ex) {
			if(list.isEmpty())
				ErrorConstants.fileError(102, "emptyListError", "emptyList", new String[]{"remove"}, -1);
			else if (ex instanceof IndexOutOfBoundsException)
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "indexGreaterMessage",new String[]{ind.toString(),list.toString()},-1);
		}
		return null;
	}

	public List sort(List list)
	{
		return sort(list,true);

	}

	public List sortin(List list)
	{
		return sortin(list,true);
	}

	public List distinct(List list) {
		return new ArrayList<>(new LinkedHashSet<>(list));
	}
	
	public List intersect(List list1, List list2) {
		List intersection = (List) CollectionUtils.intersection(new LinkedHashSet<>(list1),new LinkedHashSet<>(list2));
		return intersection;
	}
	
	public List sort(List list,Boolean asc)
	{

		List retList = new ArrayList(list);

		try {
			if(!asc)
			{   
				Collections.sort(retList,Collections.reverseOrder());
			}
			else
				Collections.sort(retList);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "List_Sort_Exception",e);
		}

		return retList;

	}

	public List  sortin(List list,Boolean asc)
	{
		List retList = list;
		try {
			if(!asc)
			{   
				Collections.sort(retList,Collections.reverseOrder());
			}
			else
				Collections.sort(retList);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "List_Sort_Exception",e);
		}

		return retList;
	}

	public Integer size(List list)
	{
		if(list==null)
		{
			return new Integer(0);
		}
		return list.size();
	}

	public boolean isempty(List list)
	{
		if(list==null)
		{
			logger.log(Level.SEVERE," :: Null value passed in isEmpty function :: List ");
		}
		return list.isEmpty();
	}

	public List sublist(List list,Long startInd)
	{
		Integer length = list.size();
		return sublist(list, startInd, new Long(length));
	}

	public List sublist(List list,Long startIndex,Long endIndex)
	{

		Integer ind1=Integer.valueOf(startIndex+"");
		Integer ind2=Integer.valueOf(endIndex+"");

		if(ind1 > list.size())
		{
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startGreaterThanEnd", -1);
			return null;
		}
		if(ind2 > list.size())
		{
			ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "endInexGreater", -1);
			return null;
		}
		try {
			return list.subList(ind1,ind2);
		} catch (IndexOutOfBoundsException indEx) {
			if(startIndex<0)
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startIndexZero", -1);
			}
			else if(endIndex>list.size())
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "endInexGreater", -1);
			}
		}catch (IllegalArgumentException ex) {

			if(startIndex> endIndex)
			{
				ErrorConstants.fileError(102, "indexOutOfBoundsExcep", "startGreaterThanEnd", -1);
			}

		}
		return null;
	}

	public void add(List list,Date value)
	{
		list.add(value);
	}

	public void setfilename(File file,String name)
	{
		file.setName(name);
	}

	public String getfilename(File file)
	{
		return file.getName();
	}

	public void setfiletype(File file,String format)
	{
		file.setFormat(format);
	}

	public void setcharset(File file,String charset) throws UnsupportedEncodingException
	{
		file.setEncodingType(charset);
	}


	public void setparamname(File file,String param) throws UnsupportedEncodingException
	{
		file.setMultiPartFieldName(param);
	}

	public BigDecimal getfilesize(File file)
	{
		BigDecimal size=  new BigDecimal(file.getSize().intValue());
		return size;

	}

	public String getfilecontent(File file)
	{
		return file.getContent();
	}

	public String getfiletype(File file)
	{
		return file.getFormat();
	}

	public File tofile(Map mapContent , String fileName)
	{
		return tofile(DataTypes.mapToString((HashMap) mapContent, userFormat, fromTimeZone,toTimeZone,datatypeFactory), fileName);
	}

	public File tofile(List listContent , String fileName)
	{
	    return tofile(DataTypes.listToString(listContent,null,userFormat,fromTimeZone,toTimeZone,true,datatypeFactory), fileName);
	}

	public File tofile(String stringContent , String fileName)
	{
		File file =  new File(fileName,stringContent);
		
		if(fileName.contains("."))
		{
			file.setFormat(fileName.substring(fileName.lastIndexOf(".")+1));
		}
		return file;
	}

	public Map extract(File file) {
		
		if(file.getSize().intValue() > FILE_SIZE.intValue())
		{
			ErrorConstants.fileError(102, "fileLimitError", "fileLimitError", -1);
		}
		Map<String,Object> files=new HashMap();
		Map parentMap = files;
		try {
			ZipInputStream zis = new ZipInputStream(file.getInputStream());
			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {
				String fileName = ze.getName();
				String[] names = fileName.split("/");
				int i;
				// walk down (and create) the nested maps for the entry's parent folders
				for(i=0; i<names.length-1; i++) {
					if(!names[i].isEmpty()) {
						if(files.get(names[i]) == null) {
							files.put(names[i], new HashMap<String,Object>());
						}
						files = (Map) files.get(names[i]);
					}
				}

				if (ze.isDirectory()) {
					Map<String,Object> folder = new HashMap();
					files.put(names[i], folder);
				} else {
					ByteArrayOutputStream fos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, len);
					}
					File newFile = new File(names[i],fos.toByteArray());
					files.put(names[i], newFile);
					fos.close();
				}
				zis.closeEntry();
				ze = zis.getNextEntry();
				files = parentMap;
			}
		} catch (IOException e) {
			ErrorConstants.fileError(102, "fileExtractErr", "fileExtractError", -1);
		}
		return files;
	}

	public File compress(File file)
	{
		return compress(file,file.getName());

	}

	public File compress(File file,String name)
	{
		Map<String,Object> fileToCompress = new HashMap<String, Object>();
		fileToCompress.put(file.getName(), file);
		return compress(fileToCompress, name);
	}

	public File compress(List filesList)
	{
		return compress(filesList, "compress");
	}

	public File compress(List filesList,String name)
	{
		Map<String,Object> fileToCompress = new HashMap<String, Object>();
		for(Object eachFile : filesList) {
			if(!(eachFile instanceof File)) {
				ErrorConstants.fileError(102, "fileCompressErr", "listOfFileCompressErr", -1);
			}
			fileToCompress.put(((File) eachFile).getName(), eachFile);
		}
		return compress(fileToCompress, name);


	}

	public File compress(Map<String,Object> fileDetailsMap)
	{
		return compressFile(fileDetailsMap,"compress.zip");

	}

	public File compress(Map<String,Object> fileDetailsMap,String name)
	{
		return compressFile(fileDetailsMap,name.concat(".zip"));

	}

	public File compressFile(Map<String,Object> fileDetailsMap,String name) {
		
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(baos);) {
			zipFile("", fileDetailsMap, zos, baos);
			zos.finish();
			File file = new File(name,baos.toByteArray());
			file.setFormat("application/zip");
			return file;
		}catch (ExecutionException ex) {
			throw ex;
		}
		catch (Exception ex) {

			logger.log(Level.SEVERE,"Exception while compressing file",ex);
			ErrorConstants.fileError(102, "fileCompressErr", "fileCompressErr", -1);
		}

		return null;
	}

}
