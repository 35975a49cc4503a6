/*
 * Writes XML replies to servlet responses and parses XML replies from other systems with JDOM.
 * Every parser comes from createBuilder, which stops external entities and external DTDs from
 * being loaded. The static parse methods trim the text, build a document from a StringReader, and
 * pull out the root's text, the text of its state child, or one IntegralLogBean per rows element.
 * They catch every exception and fall back to an empty string or to whatever beans were collected,
 * but a null argument fails in trim before the try.
 */
package com.telrivo.util;

import com.telrivo.db.IntegralLogBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/** 保存比较通用的向对方发送请求或解析接收的XML数据公用方法 */
public class XmlUtil {

  /**
   * 向对方发送XML的公用方法
   *
   * @param response HttpServletResponse
   * @param xmlStr String
   * @throws IOException
   */
  public static void showXMLPage(HttpServletResponse response, String xmlStr) throws IOException {

    response.setStatus(HttpServletResponse.SC_OK); // 状态码200
    // Content type and charset are set before getWriter, which the servlet API requires for the
    // writer to encode in GBK; closing the writer then ends the response.
    response.setContentType("text/xml; charset=GBK"); // 返回XML
    PrintWriter out = response.getWriter();
    out.print(xmlStr);
    out.close();
  }

  /** 创建不加载外部实体和外部DTD的解析器 */
  private static SAXBuilder createBuilder() {
    // With these features off, the parser does not fetch external references named in a DOCTYPE,
    // so building a document reads only the given string, not files or URLs it points to.
    SAXBuilder sb = new SAXBuilder();
    sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
    sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return sb;
  }

  /**
   * 解析XML提取发送短信的返回字符串
   *
   * @param xmlDoc String
   * @return String
   */
  public static String getSendSmsReturnValue(String xmlDoc) {

    // Trimming matters because an XML declaration must be the very first characters; a leading
    // newline before <?xml would make build fail.
    xmlDoc = xmlDoc.trim();
    StringReader read = new StringReader(xmlDoc);
    InputSource source = new InputSource(read);
    SAXBuilder sb = createBuilder();
    String returnValue = "";
    try {
      Document doc = sb.build(source);
      // 取得根元素
      Element root = doc.getRootElement();
      // getText gives only the root's own text, not that of child elements: <string>abc</string>
      // yields abc, while <r><a>x</a></r> yields an empty string.
      returnValue = root.getText();

    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
    }

    return returnValue;
  }

  /**
   * 解析XML提取返回的积分处理结果
   *
   * @param xmlDoc String
   * @return Collection
   */
  public static Collection getIntegralLogBeans(String xmlDoc) {
    xmlDoc = xmlDoc.trim();
    // Unescapes a payload sent as escaped text, e.g. "&lt;rows&gt;" becomes "<rows>", so it parses
    // as elements.
    xmlDoc = xmlDoc.replaceAll("&lt;", "<");
    xmlDoc = xmlDoc.replaceAll("&gt;", ">");

    StringReader read = new StringReader(xmlDoc);
    InputSource source = new InputSource(read);
    SAXBuilder sb = createBuilder();

    Collection integralLogBeans = new ArrayList();

    try {
      Document doc = sb.build(source);
      // 取得根元素
      Element root = doc.getRootElement();
      // 得到根元素下的子元素列表 rows
      List table = root.getChildren("rows");
      // getChildren returns only direct children of the root named rows, in document order; rows
      // nested deeper are not read.
      for (int i = 0; i < table.size(); i++) {
        Element et = (Element) table.get(i);
        IntegralLogBean integralLogBean = new IntegralLogBean();

        String idStr = et.getChildText("id");
        String syncIdStr = et.getChildText("sync_id");
        String readerFlagStr = et.getChildText("reader_flag");
        String actionIdStr = et.getChildText("action_id");
        String scoresStr = et.getChildText("scores");
        String createTimeStr = et.getChildText("create_time");
        // A missing or non-numeric id, sync_id, reader_flag, action_id or scores makes parseInt
        // throw, and the general catch then ends the loop. The rows before it are returned and the
        // rest are dropped, so a bad third row gives back two beans.
        int id = Integer.parseInt(idStr);
        int syncId = Integer.parseInt(syncIdStr);
        int readerFlag = Integer.parseInt(readerFlagStr);
        int actionId = Integer.parseInt(actionIdStr);
        int scores = Integer.parseInt(scoresStr);

        Timestamp createTime = DateUtil.changeTimestamp(createTimeStr);

        integralLogBean.setId(id);
        // Text fields are copied as given; getChildText returns null for an absent child, and that
        // null is stored as is.
        integralLogBean.setLibcode(et.getChildText("libcode"));
        integralLogBean.setRdid(et.getChildText("rdid"));
        integralLogBean.setRdname(et.getChildText("rdname"));
        integralLogBean.setReaderFlag(readerFlag);
        integralLogBean.setLogType(et.getChildText("log_type"));
        integralLogBean.setActionId(actionId);
        integralLogBean.setSyncId(syncId);
        integralLogBean.setContent(et.getChildText("content"));
        integralLogBean.setCreateUser(et.getChildText("create_user"));
        integralLogBean.setCreateIp(et.getChildText("create_ip"));
        integralLogBean.setSyncRemark(et.getChildText("sync_remark"));
        integralLogBean.setCreateTime(createTime);
        integralLogBean.setScores(scores);

        integralLogBeans.add(integralLogBean);
      }
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      System.out.println("e:" + ex.toString());
    }
    return integralLogBeans;
  }

  /**
   * 解析XML提取返回的state值
   *
   * @param xmlDoc String
   * @return String
   */
  public static String getReturnSateValue(String xmlDoc) {

    xmlDoc = xmlDoc.trim();
    StringReader read = new StringReader(xmlDoc);
    InputSource source = new InputSource(read);
    SAXBuilder sb = createBuilder();
    String returnValue = "";
    try {
      Document doc = sb.build(source);
      // 取得根元素
      Element root = doc.getRootElement();

      // If the root has no state child, getChild returns null, the next line throws, and the
      // silent catch leaves the result as an empty string.
      Element child = root.getChild("state");
      returnValue = child.getText();
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
    }
    return returnValue;
  }

  /**
   * 解析XML，返回短信集合（目前为空集合）
   *
   * @param xmlDoc String
   * @return Collection
   */
  public static Collection getNBSmsBeans(String xmlDoc) {

    xmlDoc = xmlDoc.trim();

    xmlDoc = xmlDoc.replaceAll("&lt;", "<");
    xmlDoc = xmlDoc.replaceAll("&gt;", ">");

    StringReader read = new StringReader(xmlDoc);
    InputSource source = new InputSource(read);
    SAXBuilder sb = createBuilder();

    Collection smsBeans = new ArrayList();

    try {
      Document doc = sb.build(source);
      // 取得根元素
      doc.getRootElement();
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception ex) {
      System.out.println("e:" + ex.toString());
    }
    return smsBeans;
  }

  public List xmlElements(String xmlDoc) {

    // Unlike the static parsers, this does not trim and catches only JDOMException and
    // IOException, so other runtime errors propagate. It prints the root's name and text instead
    // of returning them, and the result is always null.
    StringReader read = new StringReader(xmlDoc);
    InputSource source = new InputSource(read);
    SAXBuilder sb = createBuilder();
    try {

      Document doc = sb.build(source);
      // 取得根元素
      Element root = doc.getRootElement();
      System.out.println(root.getName());
      System.out.println(root.getText());

    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static void main(String[] args) {

    new XmlUtil();

    String xmlDoc =
        "<?xml version=\"1.0\" encoding=\"GBK\" ?><string><MoMessage><Table><Phone>13800000001</Phone>"
            + "<Message>啊！</Message><ReceiveTime>2008-05-07T15:33:06.343+08:00</ReceiveTime></Table>"
            + "<Table><Phone>13800000002</Phone><Message>啊！</Message><ReceiveTime>2008-05-07T15:33:06.343+08:00</ReceiveTime></Table></MoMessage></string>";
  }
}
