/*
 * Serves as an uncaught-exception handler that first records the failure and then hands it on. The
 * constructor saves whatever default handler exists at that moment, so building it before
 * installing it as the default chains it to the earlier handler. On each uncaught exception, the
 * full trace, including every cause, goes to the crash log, then to the debug log. After that the
 * exception is forwarded to the saved handler, if there is one.
 */
package com.qihoo.lotterymate.api;

import com.qihoo.lotterymate.server.utils.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 接管未捕获的异常，记录调用栈后交给默认处理器。
 */
public class RuntimeExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public RuntimeExceptionHandler()
    {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        Log.crashLog(getExceptionStack(exception));

        Log.d(this.getClass(), exception);
        // With no earlier default handler, the exception goes no further than the two logs.
        if (null != mDefaultHandler)
        {
            mDefaultHandler.uncaughtException(thread, exception);
        }
    }

    /**
     * 获取异常调用栈。
     *
     * @param throwable
     * @return
     */
    private String getExceptionStack(Throwable throwable)
    {
        if (throwable == null)
            return null;

        String stackTrace = null;

        try
        {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);

            throwable.printStackTrace(printWriter);
            Throwable bufThrowable = throwable.getCause();

            while (bufThrowable != null)
            {
                // Each cause is also printed as its own full trace, after the top-level trace.
                bufThrowable.printStackTrace(printWriter);
                bufThrowable = bufThrowable.getCause();
            }

            stackTrace = stringWriter.toString();
            printWriter.close();
            stringWriter.close();
        }
        catch (Exception e)
        {
            Log.d(this.getClass(), e);
        }

        // Null when throwable is null or when writing the trace failed.
        return stackTrace;
    }

}
