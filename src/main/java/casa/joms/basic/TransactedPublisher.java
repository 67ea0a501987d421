package casa.joms.basic;

import casa.dodwan.util.ArgumentParsing;
import casa.joms.TextMessage;
import casa.joms.admin.AdminTools;
import casa.joms.admin.AdminToolsSingleton;
import casa.joms.jndi.Context;
import casa.joms.jndi.ContextSingleton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * This class contains all manual functions to publish transacted messages. One of the functions of this class is the
 * possibility to commit the messages.
 *
 */
public class TransactedPublisher
{

	/**
	 * This function publishes a message.
	 *
	 * @param topic
	 *            topic that will be used to send the message
	 * @param args
	 *            arguments
	 * @param reader
	 *            reader from which the messages are read
	 * @param out
	 *            a print stream for sendout commands
	 */
	public void publish(Topic topic, String[] args, BufferedReader reader, PrintStream out)
	{
		TopicConnection tc = null;

		try
		{

			// get context singleton and allocate administrator
			@SuppressWarnings("unused")
			Context jndi = ContextSingleton.getInstance();
			AdminTools atools = AdminToolsSingleton.getInstance();

			// create a TopicConnectionFactory, then a TopicConnection:
			TopicConnectionFactory tcf = atools.createTopicConnectionFactory();
			tc = tcf.createTopicConnection();

			// create a TopicSession, then a TopicPublisher
			TopicSession ts = tc.createTopicSession(true, Session.AUTO_ACKNOWLEDGE);
			// The session above is transacted, so every publish below is held until ts.commit().
			// In a transacted JMS session the acknowledge mode is ignored.
			TopicPublisher tp = ts.createPublisher(topic);

			// create a TextMessage and publish it
			out.println("You can now enter every message in this form:");
			out.println("  [-p Message Payload] <-id Message ID> <-s Message Selector>");
			out.println("At the end you can type: \\ commit \\ for sending thoses messages");

			// The first line is read before the loop. Each pass handles the current line and then
			// reads the next one.
			String line = reader.readLine();
			String[] argumunts = line.split(" ");

			boolean next = true;
			while (next)
			{

				// we need some memory variables, which we will set
				// subsequently
				boolean okP = false;
				// This only checks that the exact token "-p" is present, in any case. searchString
				// then extracts its value.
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
					// "commit" is recognised only as the first token of a line, in any case.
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
				TextMessage msg = (TextMessage) ts.createTextMessage(payload);

				if (okMsgSel)
				{
					// set the given Message Selector
					String[] attrList = messageSelector.split(",");
					// The selector is a comma list of name=value pairs. For example "a=1,b=2" sets
					// attribute a to "1" and b to "2". Each pair must contain "=".
					for (int i = 0; i < attrList.length; i++)
					{
						String[] attrValue = attrList[i].split("=");
						msg.getDescriptor().setAttribute(attrValue[0], attrValue[1]);
					}
				}

				// The ID is set only when -id was given and searchString returned a value.
				if (messageID != null)
				{
					// set the given Message ID
					msg.setJMSMessageID(messageID);
				}

				System.out.println("" + msg);
				tp.publish(msg);

				out.println("Enter the next message or commit for sending the messages");
				line = reader.readLine();
				argumunts = line.split(" ");
				// Leaving the loop commits every message published since the session was opened.
				if (argumunts[0].equalsIgnoreCase("commit"))
				{
					next = false;
				}
			}

			// commit the whole transaction
			ts.commit();

			out.println("  Messages have been published");

		}
		catch (Exception e)
		{
			// Any exception, including one from commit, ends the whole session. It is printed to
			// out and to standard error.
			out.println("  " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (tc != null) tc.close();
			}
			catch (Exception e)
			{
				out.println("  " + e);
			}
		}

	}

	/**
	 * Publishes messages read from the standard input to the topic "koko".
	 *
	 * @param args
	 *            arguments
	 */
	public static void main(String[] args)
	{
		// main always publishes to the topic "koko" and reads from standard input.
		Topic topic = new casa.joms.Topic("koko");
		new TransactedPublisher().publish(topic, args, new BufferedReader(new InputStreamReader(System.in)), System.out);
	}

}
