/*
 * A Runnable that keeps a MessageManager, a context and a report type until run. On run it passes
 * the context to one of two MessageManager static routines, with null or -1 as the extra argument;
 * any other type only logs a warning and sends nothing.
 */
package com.tencent.android.tpush.service.message;

import android.content.Context;

class ReportTask
  implements Runnable
{
  final MessageManager messageManager;
  Context context;
  int reportType;

  public ReportTask(MessageManager messageManager, Context context, int reportType)
  {
    this.messageManager = messageManager;
    this.context = context;
    this.reportType = reportType;
  }

  // 1 and 2 select which report the message manager sends
  @Override
  public void run()
  {
    switch (this.reportType)
    {
    case 1:
      MessageManager.access$5800(this.messageManager, this.context, null);
      break;
    case 2:
      MessageManager.access$6600(this.messageManager, this.context, -1L);
      break;
    default:
      com.tencent.android.tpush.log.Logger.warn("MessageManager", "unknown report type");
      break;
    }
  }
}
