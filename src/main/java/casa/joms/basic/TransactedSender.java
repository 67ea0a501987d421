package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.TextMessage;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;

import java.io.BufferedReader;
import java.io.PrintStream;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * This class provides all functions to send a massage transacted. With this provision one can commit a message and
 * send some more message in the same session.
 *
 */
public class TransactedSender
{
	/**
	 * Reads one message per line from reader and sends each to queue inside one transacted
	 * session. All of them are committed together once a line starts with commit.
	 */
	public void send(Queue queue, String[] args, BufferedReader reader, PrintStream out)
	{
		QueueConnection qc = null;

		try
		{

			// get context singleton and allocate administrator
			@SuppressWarnings("unused")
			Context jndi = ContextSingleton.getInstance();
			AdminTools atools = AdminToolsSingleton.getInstance();

			// create the connection
			QueueConnectionFactory qcf = atools.createQueueConnectionFactory();
			qc = qcf.createQueueConnection();

			// create the session
			QueueSession qs = qc.createQueueSession(true, Session.AUTO_ACKNOWLEDGE);
			// The session is transacted, so each send below is held until qs.commit(). The
			// acknowledge mode has no effect here.
			QueueSender qSender = qs.createSender(queue);

			// create a TextMessage and send it
			out.println("You can now enter every message in this form:");
			out.println("  [-p Message Payload] <-id Message ID> <-s Message Selector>");
			out.println("At the end you can type: \\ commit \\ for sending thoses messages");

			String line = reader.readLine();
			String[] argumunts = line.split(" ");

			boolean next = true;
			while (next)
			{

				// we need some memory variables, which we will set
				// subsequently
				boolean okP = false;
				for (int i = 0; i < argumunts.length; i++)
				{
					if (argumunts[i].equalsIgnoreCase("-p")) okP = true;
				}

				if (!okP)
				{
					out.println("Please enter the payload of the message using -p parameter");
					out.println("Ok now enter this messages another time or commit if you want ;-)");
					line = reader.readLine();
					argumunts = line.split(" ");
					// A line without -p sends nothing. The next line is read, and it may be
					// commit.
					if (argumunts[0].equalsIgnoreCase("commit"))
					{
						next = false;
					}
					continue;
				}

				// "-p" ending the line has no value: the line is asked again
				String payload = ArgumentParsing.searchIndex("-p", argumunts) == argumunts.length - 1 ? null
						: ArgumentParsing.searchString("-p", argumunts);
				if (payload == null)
				{
					out.println("Please enter the payload of the message using -p parameter");
					out.println("Ok now enter this messages another time");
					line = reader.readLine();
					argumunts = line.split(" ");
					if (argumunts[0].equalsIgnoreCase("commit"))
					{
						next = false;
					}
					continue;
				}

				String messageSelector = null;
				boolean okMsgSel = false;
				for (int i = 0; i < argumunts.length; i++)
				{
					if (argumunts[i].equalsIgnoreCase("-s")) okMsgSel = true;
				}

				if (okMsgSel)
				{
					messageSelector = ArgumentParsing.searchIndex("-s", argumunts) == argumunts.length - 1 ? ""
							: ArgumentParsing.searchString("-s", argumunts);
					// a pair without "=" and a value, or "-s" without pairs: the line is asked again
					boolean okPairs = true;
					for (String pair : messageSelector.split(","))
					{
						okPairs = okPairs && pair.split("=").length > 1;
					}
					if (!okPairs)
					{
						out.println("Please enter the message selector as name=value pairs separated by commas");
						out.println("Ok now enter this messages another time");
						line = reader.readLine();
						argumunts = line.split(" ");
						if (argumunts[0].equalsIgnoreCase("commit"))
						{
							next = false;
						}
						continue;
					}
				}

				String messageID = null;
				boolean okMsgID = false;
				for (int i = 0; i < argumunts.length; i++)
				{
					if (argumunts[i].equalsIgnoreCase("-id")) okMsgID = true;
				}

				if (okMsgID)
				{
					messageID = ArgumentParsing.searchIndex("-id", argumunts) == argumunts.length - 1 ? null
							: ArgumentParsing.searchString("-id", argumunts);
				}

				// create the message and set the given message-id
				// and the payload
				TextMessage msg = (TextMessage) qs.createTextMessage(payload);

				if (okMsgSel)
				{
					// set the given Message Selector
					String[] attrList = messageSelector.split(",");
					// Example: "-s a=1,b=2" sets descriptor attributes a="1" and b="2". Each
					// comma-separated part must contain "=".
					for (int i = 0; i < attrList.length; i++)
					{
						String[] attrValue = attrList[i].split("=");
						msg.getDescriptor().setAttribute(attrValue[0], attrValue[1]);
					}
				}

				if (messageID != null)
				{
					// set the given Message ID
					msg.setJMSMessageID(messageID);
				}

				System.out.println("" + msg);
				// The message joins the open transaction and is not delivered before qs.commit().
				qSender.send(msg);

				out.println("Enter the next message or commit for sending the messages");
				line = reader.readLine();
				argumunts = line.split(" ");
				// Only the first token is compared, so "commit anything" also ends input.
				if (argumunts[0].equalsIgnoreCase("commit"))
				{
					next = false;
				}
			}

			// commit the whole transaction
			qs.commit();

			out.println("  Messages have been published");

		}
		catch (JMSException e)
		{
			// JMS errors are handled exactly like any other exception: printed, with no commit.
			out.println("  " + e);
			e.printStackTrace();
		}
		catch (Exception e)
		{
			out.println("  " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (qc != null) qc.close();
			}
			catch (Exception e)
			{
				out.println("  " + e);
			}
		}

	}
}
