/*
 * A stateless set of date helpers built on java.util Calendar, Date and SimpleDateFormat; the
 * calendar and formatter helpers use the default time zone and locale. Several helpers build on
 * each other. The tomorrow and yesterday bounds start from getDayBegin or getDayEnd and shift by
 * one day. The day-list builders call getNextDay on the current date, and getNextWeekDayList
 * passes a formatted date string to formatDate2 to get weekday names. The five-argument
 * getTimeList calls the three-argument overload once per month, and every call creates its own
 * formatter or calendar, so no state is shared.
 */
package com.dorvelio.xqwk.util

import android.annotation.SuppressLint
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * <p>Date Utility Class.</p>
 */
object DateUtils {

    /**
     * Get diff between two dates
     *
     * @param beginDate the beginning date
     * @param endDate   the end date
     * @return long
     */
    fun dateDiff(beginDate: Date, endDate: Date): Long {
        // The result is in milliseconds and is negative when endDate is before beginDate.
        return endDate.time - beginDate.time
    }

    /**
     * 日期格式
     */
    fun dateToStr(dateDate: Date): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        return formatter.format(dateDate)
    }

    /**
     * 日期格式
     */
    fun formatDate(date: Date, type: String): String {
        // An invalid pattern in type makes the SimpleDateFormat constructor throw; that is caught
        // and an empty string is returned instead.
        return try {
            val formatter = SimpleDateFormat(type)
            formatter.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 根据字符串获取当前星期几
     */
    @SuppressLint("SimpleDateFormat")
    fun formatDate2(str: String, days: Int): String {
        // str must match the default locale's DateFormat.LONG style; a parse failure is caught and
        // control falls through to return an empty string.
        try {
            //转换日期
            val currentDate = DateFormat.getDateInstance(DateFormat.LONG).parse(str)
            //将字符串日期转换成日期格式，并转换为Calendar
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving midnight of
            // that date.
            val format = simpleDateFormat.format(currentDate)
            val calendars = Calendar.getInstance()
            val currentDate1 = simpleDateFormat.parse(format)
            //重置日期
            calendars.time = currentDate1 //当前时间
            // Calendar.add rolls across month and year boundaries, so an offset past month end
            // lands in the following month.
            calendars.add(Calendar.DATE, days)
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0..6 to
            // match the branches below, e.g. a Monday gives 2 - 1 = 1.
            val dayOfWeek = calendars[Calendar.DAY_OF_WEEK] - 1
            when (dayOfWeek) {
                0 -> return "星期日"
                1 -> return "星期一"
                2 -> return "星期二"
                3 -> return "星期三"
                4 -> return "星期四"
                5 -> return "星期五"
                6 -> return "星期六"
                else -> {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only after a caught exception, since every value from 0 to 6 returns above.
        return ""
    }

    /**
     * 获取当前日期
     *
     * @return the current date
     */
    fun gainCurrentDate(): Date {
        return Date()
    }

    /**
     * @return List<String>
     * @describe 获取0点-24点的时间
     */
    fun getAllDateTime(): MutableList<String> {
        // Builds 48 half-hour labels, from "00:00" to "23:30".
        val timeList = ArrayList<String>()
        // Hours 0 to 9 are listed as zero-padded strings because Int.toString adds no leading
        // zero; hours 10 to 23 come from the second loop.
        val hours = mutableListOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09")
        val minute = mutableListOf("00", "30")
        for (i in hours.indices) {
            for (j in 0 until 2) {
                timeList.add(hours[i] + ":" + minute[j])
            }
        }
        for (hours in 10..23) {
            for (j in 0..1) {
                timeList.add(hours.toString() + ":" + minute[j])
            }
        }
        return timeList
    }

    /**
     * 获取明天的开始时间
     *
     * @return java.util.Date
     */
    fun getBeginDayOfTomorrow(): Date {
        // Gives local midnight at the start of the next day; adding to DAY_OF_MONTH carries over
        // month end.
        val cDate = GregorianCalendar()
        cDate.time = getDayBegin()
        cDate.add(Calendar.DAY_OF_MONTH, 1)
        return cDate.time
    }

    /**
     * 获取昨天的开始时间
     *
     * @return java.util.Date
     */
    fun getBeginDayOfYesterday(): Date {
        // Gives local midnight at the start of the previous day.
        val cDate = GregorianCalendar()
        cDate.time = getDayBegin()
        cDate.add(Calendar.DAY_OF_MONTH, -1)
        return cDate.time
    }

    /**
     * Convert String to a java.util.Date
     *
     * @param date   a string representation of a date
     * @param format the date pattern the string is in
     * @return a converted Date object, or null if the string is blank or can not be parsed
     * @see SimpleDateFormat
     */
    fun getDate4StrDate(date: String?, format: String): Date? {
        var aDate: Date? = null
        if (date != null) {
            // trim leading and trailing characters <= ' ' to check for a blank string
            var startChars = 0
            // The loop first advances startChars past leading characters with code 0x20 or below,
            // then moves endChars back past trailing ones; an all-blank string pushes startChars
            // past endChars, so str is empty.
            var endChars = date.length - 1
            var startFound = false
            while (startChars <= endChars) {
                val ch = if (startFound) date[endChars] else date[startChars]
                val isNotblank: Boolean = ch.code > 0x20
                if (!startFound) {
                    if (isNotblank)
                        startFound = true
                    else
                        startChars++
                } else {
                    if (!isNotblank)
                        endChars--
                    else
                        break
                }
            }
            val str = date.subSequence(startChars, endChars + 1).toString()
            // Blank or empty input returns null without attempting a parse.
            if (str == "") {
                return null
            }
            val df = SimpleDateFormat(format)
            try {
                // The untrimmed string is what gets parsed; the trimmed copy only serves the blank
                // check.
                aDate = df.parse(date)
            } catch (pe: ParseException) {
                // An unparseable string yields null rather than an exception.
                return null
            }

        }
        return aDate
    }

    /**
     * @param date
     * @return int
     * @describe 返回几号
     */
    fun getDay(date: Date): Int {
        var day = 0
        val cDate = Calendar.getInstance()
        cDate.time = date
        day = cDate.get(Calendar.DAY_OF_MONTH)
        return day
    }

    /**
     * 获取当天的开始时间
     *
     * @return java.util.Date
     */
    fun getDayBegin(): Date {
        // Starts from the current instant and zeroes every time field, giving local midnight
        // today.
        val cDate = GregorianCalendar()
        cDate.set(Calendar.HOUR_OF_DAY, 0)
        cDate.set(Calendar.MINUTE, 0)
        cDate.set(Calendar.SECOND, 0)
        cDate.set(Calendar.MILLISECOND, 0)
        return cDate.time
    }

    /**
     * 获取当天的结束时间
     *
     * @return java.util.Date
     */
    fun getDayEnd(): Date {
        // Gives today's date at 23:59:59 local time.
        val cDate = GregorianCalendar()
        cDate.set(Calendar.HOUR_OF_DAY, 23)
        cDate.set(Calendar.MINUTE, 59)
        cDate.set(Calendar.SECOND, 59)
        return cDate.time
    }

    /**
     * 获取两个日期之间相差的天数
     */
    fun getDiffDays(beginDate: Date?, endDate: Date?): Int {
        if (beginDate == null || endDate == null) {
            // A null for either argument throws instead of returning a value.
            throw IllegalArgumentException("getDiffDays param is null!")
        }
        // 86400000 is the milliseconds in a day (24 * 60 * 60 * 1000); Long division truncates
        // toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
        return ((endDate.time - beginDate.time) / 86400000).toInt()
    }

    /**
     * 获取明天的结束时间
     *
     * @return java.util.Date
     */
    fun getEndDayOfTomorrow(): Date {
        // Built from getDayEnd, so the result is tomorrow at 23:59:59.
        val cDate = GregorianCalendar()
        cDate.time = getDayEnd()
        cDate.add(Calendar.DAY_OF_MONTH, 1)
        return cDate.time
    }

    /**
     * 获取昨天的结束时间
     *
     * @return java.util.Date
     */
    fun getEndDayOfYesterDay(): Date {
        // Built from getDayEnd, so the result is yesterday at 23:59:59.
        val cDate = GregorianCalendar()
        cDate.time = getDayEnd()
        cDate.add(Calendar.DAY_OF_MONTH, -1)
        return cDate.time
    }

    /**
     * 取得指定日期 days 天前的日期
     *
     * @param date 基准日期
     * @param days 减少天数
     * @return Date 减少后日期
     */
    fun getFrontDay(date: Date, days: Int): Date {
        val cDate = GregorianCalendar()
        cDate.time = date
        // A day below 1 is normalized into the previous month when the time is read, e.g. day 3
        // minus 5 gives day -2, which resolves to the third-to-last day of the previous month.
        cDate[Calendar.DAY_OF_MONTH] = cDate[Calendar.DAY_OF_MONTH] - days
        return cDate.time
    }

    /**
     * 获得该月最后一天
     *
     * @param year 年
     * @param month 月
     * @return int
     */
    fun getLastDayOfMonth(year: Int, month: Int): Int {
        // month is 1-based and is converted to Calendar's 0-based MONTH; the other fields keep the
        // current date's values.
        val cal = Calendar.getInstance()
        //设置年份
        cal.set(Calendar.YEAR, year)
        //设置月份
        cal.set(Calendar.MONTH, month - 1)
        //获取某月最大天数
        val lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay)
        return lastDay
    }

    /**
     * @param date
     * @return int
     * @describe 返回几月
     */
    fun getMonth(date: Date): Int {
        var month = 0
        val cDate = Calendar.getInstance()
        cDate.time = date
        month = cDate.get(Calendar.MONTH)
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12.
        return month + 1
    }

    /**
     * 中文数字转换器
     */
    fun getMonthNumber(number: String): String {
        // Only zero-padded strings "01" to "12" match; anything else, including "1" without
        // padding, gives an empty string.
        when (number) {
            "01" -> {
                return "一"
            }
            "02" -> {
                return "二"
            }
            "03" -> {
                return "三"
            }
            "04" -> {
                return "四"
            }
            "05" -> {
                return "五"
            }
            "06" -> {
                return "六"
            }
            "07" -> {
                return "七"
            }
            "08" -> {
                return "八"
            }
            "09" -> {
                return "九"
            }
            "10" -> {
                return "十"
            }
            "11" -> {
                return "十一"
            }
            "12" -> {
                return "十二"
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Moves the month to the first month of the date's quarter and keeps the day and time, e.g.
     * MONTH 7 maps to quarter 3, and 3 * 3 - 3 = 6.
     */
    fun getFirstSeasonDate(date: Date): Date {
        // Indexed by the 0-based month; each value is that month's 1-based quarter.
        val SEASON = intArrayOf(1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4)
        val cal = Calendar.getInstance()
        cal.time = date
        val sean = cal.get(Calendar.MONTH)
        cal.set(Calendar.MONTH, SEASON[sean] * 3 - 3)
        return cal.time
    }

    /**
     * 取得指定日期 days 天后的日期
     */
    fun getNextDay(date: Date, days: Int): Date {
        val cDate = GregorianCalendar()
        cDate.time = date
        // Overflow past month end is normalized into later months, e.g. day 30 plus 5 in a 31-day
        // month becomes day 4 of the next month.
        cDate[Calendar.DAY_OF_MONTH] = cDate[Calendar.DAY_OF_MONTH] + days
        return cDate.time
    }

    /**
     * 获取从今天起31天的日期
     */
    fun getNextMonthDayList(): MutableList<String> {
        // Produces 31 strings, today through 30 days ahead, in the yyyy年MM月dd日 pattern.
        val dayList = ArrayList<String>()
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        for (j in 0..30) {
            // gainCurrentDate is read on each pass, so each entry is based on the clock at that
            // moment.
            val date = getNextDay(gainCurrentDate(), j)
            val sdf2 = SimpleDateFormat("yyyy年MM月dd日")
            dayList.add(sdf.format(date))
        }
        return dayList
    }

    /**
     * 获取今天及之后7天的集合
     */
    fun getNextWeekDayList(): MutableList<String> {
        val dayList = ArrayList<String>()
        val sdf1 = SimpleDateFormat("yyyy-MM-dd")  // 年 月 日
        // The first entry is today in yyyy-MM-dd followed by a label; the loop then adds 7 more
        // days, for 8 entries in all.
        dayList.add(sdf1.format(gainCurrentDate()) + " 今天")
        for (j in 1..7) {
            val date = getNextDay(gainCurrentDate(), j)
            val sdf2 = SimpleDateFormat("yyyy年MM月dd日")  // 星期
            val year = sdf1.format(date)
            // formatDate2 must parse this yyyy年MM月dd日 string with the default locale's LONG
            // DateFormat, then adds j days and returns a weekday name, or an empty string if
            // parsing fails.
            val year1 = sdf2.format(gainCurrentDate())
            dayList.add(year + " " + formatDate2(year1, j))
        }
        return dayList
    }

    /**
     * 得到现在月
     *
     * @return int 1 到 12
     */
    @SuppressLint("WrongConstant")
    fun getNowMonth(): Int {
        val d = Date()
        //Calendar类是一个抽象类，所以这里使用其实现类GregorianCalendar类
        val gc = Calendar.getInstance() as GregorianCalendar
        gc.time = d
        return gc.get(Calendar.MONTH) + 1 //西方一月是  1......
    }

    /**
     * 得到现在年
     *
     * @return int
     */
    @SuppressLint("WrongConstant")
    fun getNowYear(): Int? {
        val d = Date()
        //Calendar类是一个抽象类，所以这里使用其实现类GregorianCalendar类
        val gc = Calendar.getInstance() as GregorianCalendar
        gc.time = d
        return gc.get(Calendar.YEAR)
    }

    /**
     * 把连续日期，按周分组
     *
     * @param k 每组间隔的天数
     */
    fun getTimeList(beginYear: Int, beginMonth: Int, endYear: Int, endMonth: Int, k: Int): List<*> {
        // Months here are 0-based as in Calendar; the result holds one list per month, each from
        // the three-argument overload, from beginMonth of beginYear through endMonth of endYear.
        val listdate = ArrayList<Any>()
        if (beginYear == endYear) {
            if (beginMonth <= endMonth) {
                for (m in beginMonth..endMonth) {
                    listdate.add(getTimeList(beginYear, m, k))
                }
            } else {
                // When the begin month comes after the end month in the same year, the result is
                // an empty list.
                return listdate
            }
        } else {
            for (m in beginMonth..11) {
                listdate.add(getTimeList(beginYear, m, k))
            }
            // Each full year strictly between beginYear and endYear contributes all 12 months.
            for (m in beginYear + 1 until endYear) {
                for (j in 0..11) {
                    listdate.add(getTimeList(m, j, k))
                }
            }
            // A negative endMonth leaves out the end year entirely.
            if (endMonth >= 0) {
                for (j in 0..endMonth) {
                    listdate.add(getTimeList(endYear, j, k))
                }
            }
        }
        return listdate
    }

    /**
     * 获取年
     */
    fun getYear(date: Date): Int {
        var year = 0
        val cDate = Calendar.getInstance()
        cDate.time = date
        year = cDate.get(Calendar.YEAR)
        return year
    }

    /**
     * A null argument yields the other argument and two nulls give null; equal dates return
     * endDate.
     */
    fun max(beginDate: Date?, endDate: Date?): Date? {
        if (beginDate == null) {
            return endDate
        }
        if (endDate == null) {
            return beginDate
        }
        return if (beginDate.after(endDate)) {
            beginDate
        } else endDate
    }

    /**
     * A null argument yields the other argument; equal dates return beginDate.
     */
    fun min(beginDate: Date?, endDate: Date?): Date? {
        if (beginDate == null) {
            return endDate
        }
        if (endDate == null) {
            return beginDate
        }
        return if (beginDate.after(endDate)) {
            endDate
        } else beginDate
    }


    /**
     * 获取一个月的日期集合
     *
     * @param beginYear
     * @param beginMonth
     * @param k
     */
    fun getTimeList(beginYear: Int, beginMonth: Int, k: Int): List<*> {
        val list = ArrayList<Any?>()
        // beginMonth is 0-based, as the GregorianCalendar constructor expects.
        val calbS = GregorianCalendar(beginYear, beginMonth, 1)
        // 获取每个月的最后一天
        val lastDate = calbS.getActualMaximum(Calendar.DAY_OF_MONTH)
        // k must be positive or step throws; a 30-day month with k = 7 gives days 1, 8, 15, 22 and
        // 29.
        for (j in 1 until lastDate step k) {
            val date = calbS.time
            list.add(date)
            calbS.add(Calendar.DAY_OF_MONTH, k)
        }
        // The loop stops below lastDate, so the month's last day is appended exactly once.
        val endd = GregorianCalendar(beginYear, beginMonth, lastDate)
        list.add(endd.time)
        return list
    }
}
