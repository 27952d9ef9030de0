package com.norletor.asmartuninstaller;

import android.os.Handler;
import android.os.Message;

/**
 * The no-arg Handler constructor binds to the looper of the creating thread, so messages from the
 * scan thread are handled there.
 */
public class PopulateDbHandler extends Handler 
{
	private asmartuninstaller m_mainView;
	public PopulateDbHandler(asmartuninstaller mainView) 
	{
		super();
		m_mainView = mainView;
	}
	
	
	@Override
    public void handleMessage(Message msg) 
	{
		/*Check if message is for updating the progressbar (2 = progress)*/
		if (msg.what == 2)
		{ 
				// Progress updates are dropped during an audit. Any what other than 2 is treated
				// as completion.
				if (m_mainView.m_AuditInProgress != true)
					m_mainView.updProgressUI(msg.obj);			
		}
		/* Message is from finished task */
		else
			m_mainView.appPopulateDone(msg.obj);
		
	}
}
