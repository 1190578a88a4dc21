/*
 * Builds newline-terminated command lines for the streaming server and writes them to a socket's
 * output stream: login, quote subscribe and unsubscribe, sort requests and remove-object requests.
 * Each command starts a new PacketBuilder, appends header, commandType and either sequenceNum or a
 * caller-supplied id, then its own fields. These builder fields are shared between calls, so every
 * send method is synchronized. setTCPSocket must run before any send, because outputStream is null
 * until then. subscribedQuotes holds per-code, per-object reference counts, so that an unsubscribe
 * only removes objects no other subscriber still counts. Write failures are logged and reported
 * through MessageDispatcher.processorNetError(tcpType).
 */
package app.streaming.tcp;

import logging.Logger2;
import app.protocol.MessageDispatcher;

import com.talrotia.library.utilities.PacketBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TcpSender {
    /**
     * Identifies the connection to MessageDispatcher.processorNetError when a write fails.
     */
    public int tcpType = 0;
    /**
     * The output stream of the socket connected to TCP server.
     */
    public OutputStream outputStream;
    /**
     * Incremented by login, add-quote and new sort requests; remove-object packets reuse the
     * current value.
     */
    public int sequenceNum;

    public String commandType;

    public String header;

    public PacketBuilder packet;

    // subscribed quotes' ref counts
    public Map<String, HashMap<String, Integer>> subscribedQuotes = new HashMap<String, HashMap<String, Integer>>();

    /**
     * Returns null for a null or empty list; otherwise it joins the elements with '|', so
     * ["A","B"] becomes "A|B" once the trailing pipe is deleted.
     */
    public final String joinList(List list) {
        StringBuilder sb = new StringBuilder();
        if (list == null || list.size() == 0) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            sb.append((String) list.get(i)).append('|');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Drops duplicates through a HashSet, so ["X","Y","X"] yields "X|Y" or "Y|X", with the order
     * following hash iteration rather than input order.
     */
    public final String joinUniqueList (List list, String operation) {
        StringBuilder sb = new StringBuilder();
        if (list == null || list.size() == 0) {
            return null;
        }
        Set set = new HashSet();
        set.addAll(list);
        for(Iterator it = set.iterator(); it.hasNext(); ) {
            sb.append((String) it.next()).append('|');
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Send remove objects to TCP server.
     *
     * @param removecodelist   list of stock codes.
     * @param removeobjectlist list of object.
     */
    public final synchronized void  sendRemoveObject(List<String> removecodelist, List<String> removeobjectlist) {
        // Both lists must be non-empty, which also keeps joinList and joinUniqueList from
        // returning null here.
        if (removecodelist == null || removecodelist.size() == 0 || removeobjectlist == null || removeobjectlist.size() == 0) {
            return;
        }
        final String REMOVEOBJECT = "3";
        packet = new PacketBuilder();
        // No header, command type or sequence number is set here; the packet reuses whatever the
        // last caller left. When called from sendRemoveQuoteCommand, that is "-1" and "1".
        appendHeaderAndSeq();
        packet.append(REMOVEOBJECT);
        packet.append(joinList(removecodelist));

        packet.append(joinUniqueList(removeobjectlist, "remove"));
        packet.append('\n');
        try {
            // getBytes() without an argument encodes with the platform default charset.
            outputStream.write(packet.toString().getBytes());
        } catch (Exception e) {
            Logger2.w(e, "writRemoveObject failed");
            MessageDispatcher.processorNetError(tcpType);
        }
    }

    public final void appendHeaderAndSeq() {
        packet.appendHeader(header);
        packet.append(commandType);
        packet.append(sequenceNum);
    }

    public final void appendHeaderAndValue(String value) {
        packet.appendHeader(header);
        packet.append(commandType);
        packet.append(value);
    }

    public synchronized void sendAddQuoteCommand(String commandType, List<String> codelist, List<String> addobjlist, String addObjCmd) {
        if (codelist == null) {
            return;
        }
        // filter empty objects.
        while (codelist.contains("")) {
            // Strips every empty code from the caller's own list, in place.
            codelist.remove("");
        }

        if(codelist.size()==0)
            return;
        // Command type "9" may go out without objects; any other type needs at least one.
        if(!commandType.equals("9")) {
            if (addobjlist == null || addobjlist.size()==0) {
                return ;
            }
        }
        try {
            outputStream.flush();
        } catch (IOException e) {
            Logger2.w(e, "sendAddQuoteCommand flush failed");
        }
        header = "-1";
        this.commandType = commandType;
        sequenceNum++;
        packet = new PacketBuilder();
        appendHeaderAndSeq();
        // Reference counts are kept only when addObjCmd is "2". For example, adding code "A" with
        // object "q" twice leaves {"A":{"q":2}}.
        boolean isAddQuotation = "2".equals(addObjCmd);
        if(isAddQuotation && addobjlist != null) {
            // maintain ref count
            for (String code : codelist) {
                HashMap<String, Integer> quote = subscribedQuotes.get(code);
                if (quote == null) {
                    quote = new HashMap<String, Integer>();
                    subscribedQuotes.put(code, quote);
                }
                for (String subscribe : addobjlist) {
                    // A duplicated object in addobjlist is counted once per occurrence, although
                    // joinUniqueList sends it only once.
                    int count = quote.get(subscribe) == null ? 0 : quote.get(subscribe);
                    count++;
                    quote.put(subscribe, count);
                }
            }
        }

        packet.append(addObjCmd);
        packet.append(joinList(codelist));
        // Without objects, the line ends right after the joined codes.
        if(addobjlist!=null && addobjlist.size()!=0){
            packet.append(joinUniqueList(addobjlist, "add"));
        }
        packet.append('\n');
        try {
            outputStream.write(packet.toString().getBytes());
        } catch (Exception e) {
            Logger2.w(e, "sendAddQuoteCommand write failed");
            MessageDispatcher.processorNetError(tcpType);
        }
    }

    public synchronized int sendAddSortCommand(String commandType, int requestSeqId, String categoryId, String market, String sortColumn, String sortType, int offset, int count, String flagA, String  flagB, String flagC) {
        int seqID=requestSeqId;
        // send the buffer out
        try {
            outputStream.flush();
        } catch (IOException e) {
            Logger2.w(e, "sendAddSortCommand flush failed");
        }
        header = "-1";
        this.commandType = commandType;
        packet = new PacketBuilder();
        // A request id of -1 takes a new sequence number and returns it; any other id is sent
        // unchanged and leaves sequenceNum alone.
        if (seqID == -1) {
            sequenceNum++;
            seqID = sequenceNum;
            appendHeaderAndSeq();
        } else {
            appendHeaderAndValue(String.valueOf(seqID));
        }

        packet.append(categoryId);
        // The sort column is written before the market, which differs from the parameter order.
        packet.append(sortColumn);
        packet.append(market);
        packet.append(sortType);
        packet.append(offset);
        packet.append(count);
        packet.append(flagA);
        packet.append(flagB);
        packet.append(flagC);
        packet.append('\n');
        try {
            outputStream.write(packet.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            MessageDispatcher.processorNetError(tcpType);
        } catch (Exception e) {
            MessageDispatcher.processorNetError(tcpType);
        }
        // The id is returned even when the write failed.
        return seqID;
    }

    public synchronized void sendLoginCommand(String token) {
        final String LOGINCOMMAND = "8";
        final String LOGINTYPE = "1";
        header = "-1";
        commandType = LOGINCOMMAND;
        sequenceNum++;
        packet = new PacketBuilder();
        appendHeaderAndSeq();
        packet.append(LOGINTYPE);
        // The token follows the comma as raw ISO-8859-1 bytes, and the newline comes in a third
        // separate write.
        packet.append(',');

        PacketBuilder packet2 = new PacketBuilder();
        packet2.append('\n');

        try {
            outputStream.write(packet.toString().getBytes());
            outputStream.write(token.getBytes("ISO-8859-1"));
            outputStream.write(packet2.toString().getBytes());
        } catch (IOException e) {
            Logger2.w(e, "sendLoginCommand failed");
            MessageDispatcher.processorNetError(tcpType);
        }

    }

    /**
     * Remove the given objects to the corresponding stock IDs in the TCP server.
     *
     * @param codelist      the given stock IDs.
     * @param removeobjlist the given subscribers to the quote data of the stock IDs.
     */
    public synchronized void sendRemoveQuoteCommand(List<String> codelist, List<String> removeobjlist) {
        if (codelist == null || codelist.size() == 0 || removeobjlist == null || removeobjlist.size() == 0) {
            return;
        }
        while (codelist.contains("")) {
            codelist.remove("");
        }
        if(codelist.size()==0)
            return;
        header = "-1";
        this.commandType = "1";
        List<String> removedCodeList = new ArrayList<String>();
        HashMap<String, List<String>> removedQuotes = new HashMap<String, List<String>>();
        // Only codes present in subscribedQuotes are considered; others are never sent. For
        // example, with {"A":{"q":2,"d":1}}, removing ["q","d"] leaves q at 1, so A stays in use
        // and only d is removed from A. With {"B":{"q":1}}, removing ["q"] drops q to 0, so B
        // joins the codes removed outright.
        for (String code : codelist) {
            HashMap<String, Integer> quote = subscribedQuotes.get(code);
            if (quote != null) {
                boolean quoteUsed = false;
                List<String> removedSubs = new ArrayList<String>();
                for (String subscribe : removeobjlist) {
                    Integer sum = quote.get(subscribe);
                    if (sum != null) {
                        if (--sum > 0) {
                            quoteUsed = true;
                        } else {
                            sum = 0;
                            removedSubs.add(subscribe);
                        }
                    }
                    // Counts that reach zero are kept at 0 rather than deleted from the map.
                    quote.put(subscribe, sum);
                }
                if (quoteUsed) {
                    removedQuotes.put(code, removedSubs);
                    List<String> removedCodes = new ArrayList<String>();
                    removedCodes.add(code);
                    // If every removed object still had a positive count, removedSubs is empty and
                    // sendRemoveObject returns without writing.
                    sendRemoveObject(removedCodes, removedSubs);
                } else {
                    removedCodeList.add(code);
                }
            }
        }
        // remove the quote which are not used anywhere
        sendRemoveObject(removedCodeList, removeobjlist);
    }

    public synchronized void sendRemoveSortCommand(String commandType, int requestSeqId, String categoryId) {
        // send the buffer out
        try {
            outputStream.flush();
        } catch (IOException e) {
            Logger2.w(e, "sendRemoveSortCommand flush failed");
        }
        final String CROSS_COMMAND = "3";
        header = "-1";
        this.commandType = commandType;
        packet = new PacketBuilder();
        // The caller's request id is sent as the sequence value, and sequenceNum is not changed.
        appendHeaderAndValue(String.valueOf(requestSeqId));
        packet.append(CROSS_COMMAND);
        packet.append(categoryId);
        packet.append('\n');
        try {
            outputStream.write(packet.toString().getBytes());
        } catch (Exception e) {
            Logger2.w(e, "sendRemoveSortCommand write failed");
            MessageDispatcher.processorNetError(tcpType);
        }
    }

    /**
     * Set the output stream of the given Socket s as the stream to the TCP server.
     *
     * @param s the given socket.
     */
    public void setTCPSocket(Socket s) {
        try {
            this.outputStream = s.getOutputStream();
        } catch (IOException e) {
            Logger2.w(e, "setTCPSocket failed");
        }
        // Resetting the counter makes the first command on a new socket use sequence 1.
        sequenceNum = 0;
    }

    public void setTcpType(int tcpType) {
        this.tcpType = tcpType;
    }
}
