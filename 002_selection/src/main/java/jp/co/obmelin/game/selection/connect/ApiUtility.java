/*
 * Runs API calls and turns API status replies into typed exceptions. checkApiStatus reads a
 * reply's status code. For codes 1 to 4 it gathers the entries of a nested result object into
 * message pairs and throws the input, business, system or maintenance exception that matches.
 * execute runs a callback and catches those exceptions, the Twitter HTTP exception and any other
 * Throwable. It returns null for every failure, so callers get either the callback's value or
 * null.
 */
package jp.co.obmelin.game.selection.connect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.obmelin.game.selection.connect.exception.ApiBizException;
import jp.co.obmelin.game.selection.connect.exception.ApiInputException;
import jp.co.obmelin.game.selection.connect.exception.ApiMaintenanceException;
import jp.co.obmelin.game.selection.connect.exception.ApiSysException;
import jp.co.obmelin.game.selection.connect.exception.TwitterApiHttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtility
{
    private ApiUtility()
    {
    }

    /**
     * Returns whatever the callback returns. Every caught case returns null, so null can mean any
     * kind of failure or a callback that itself returned null.
     */
    public static <T> T execute(ApiCallback<T> callback)
    {
        try
        {
            return callback.execute();
        }
        catch (ApiInputException e)
        {
        	
            // These are the pairs that checkApiStatus collected from a status 1 reply; the other
            // catches get status 2, 3 and 4 replies the same way.
            List<MessageKeyValuePair> messageList = e.getMessages();

            String message = null;
            for(int i = 0; i < messageList.size(); i++){
            	String mes = messageList.get(i).getMessage();

            	if(i >= 1){
            		message = mes + "／" + message;
            	}else{
            		message = mes + message;
            	}
            }
          


            return null;
        }
        catch (ApiBizException e)
        {
            List<MessageKeyValuePair> messageList = e.getMessages();
            String message = "";
            // Each message is placed in front of the text built so far, with ／ between them:
            // messages A, B, C give A, then B／A, then C／B／A.
            for(int i = 0; i < messageList.size(); i++){
            	String mes = messageList.get(i).getMessage();

            	if(i >= 1){
            		message = mes + "／" + message;
            	}else{
            		message = mes + message;
            	}
            }
            


            return null;
        }
        catch (ApiSysException e)
        {
        
           List<MessageKeyValuePair> messageList = e.getMessages();
           String message = "";
           for(int i = 0; i < messageList.size(); i++){
        	   String mes = messageList.get(i).getMessage();

        	   if(i >= 1){
        		   message = mes + "／" + message;
        	   }else{
        		   message = mes + message;
        	   }
           }
            return null;
        }
        catch (ApiMaintenanceException e)
        {
         
          List<MessageKeyValuePair> messageList = e.getMessages();
          String message = "";
          for(int i = 0; i < messageList.size(); i++){
        	  String mes = messageList.get(i).getMessage();

        	  if(i >= 1){
        		  message = mes + "／" + message;
        	  }else{
        		  message = mes + message;
        	  }
          }


            return null;
        }
        catch(TwitterApiHttpException tw){
            // checkApiStatus never throws this type, so it can only come from the callback; its
            // messages are joined in the same way.
            List<MessageKeyValuePair> messageList = tw.getMessages();
            String message = "";
            for(int i = 0; i < messageList.size(); i++){
                String mes = messageList.get(i).getMessage();

                if(i >= 1){
                    message = mes + "／" + message;
                }else{
                    message = mes + message;
                }
            }

            return null;
        }
        catch (Throwable t)
        {
            // Any other Throwable raised inside the callback, such as a JSONException or a runtime
            // error, also gives null.
            return null;
        }
    }

    /**
     * Throws for an error status and returns normally otherwise. A JSONException escapes when the
     * status is 1 to 4 but the nested result object is missing or is not an object.
     */
    public static void checkApiStatus(JSONObject jObject) throws JSONException {

    	List<MessageKeyValuePair> list = new ArrayList<MessageKeyValuePair>();

    	// A missing status becomes null. A null or empty status, or any code other than 1 to 4,
    	// throws nothing, so for example status 0 is treated as success.
    	String status = jObject.optString("status", null);
        //通信成功で…
    	if ((status != null) && (!"".equals(status))) {
    		//入力エラー
    		if ("1".equals(status)) {
    			JSONObject resultObject = jObject.getJSONObject("");

    			// Each key of the result object becomes one pair, with the key as the message id
    			// and its value as text as the message; an empty object gives an exception with an
    			// empty list.
    			Iterator<String> itr = resultObject.keys();
    			while (itr.hasNext()) {
    				String key = itr.next();

    				MessageKeyValuePair pair = new MessageKeyValuePair();
    				pair.setMessageid(key);
    				pair.setMessage(resultObject.optString(key));
    				list.add(pair);
    			}
    			throw new ApiInputException(list);

    			//通信正常:業務エラー
    		} else if ("2".equals(status)) {
    			JSONObject resultObject = jObject.getJSONObject("");

    			Iterator<String> itr = resultObject.keys();
    			while (itr.hasNext()) {
    				String key = itr.next();

    				MessageKeyValuePair pair = new MessageKeyValuePair();
    				pair.setMessageid(key);
    				pair.setMessage(resultObject.optString(key));
    				list.add(pair);
    			}
    			throw new ApiBizException(list);

    			//通信正常:システムエラー
    		} else if ("3".equals(status)) {
    			JSONObject resultObject = jObject.getJSONObject("");

    			Iterator<String> itr = resultObject.keys();
    			while (itr.hasNext()) {
    				String key = itr.next();

    				MessageKeyValuePair pair = new MessageKeyValuePair();
    				pair.setMessageid(key);
    				pair.setMessage(resultObject.optString(key));
    				list.add(pair);
    			}
    			throw new ApiSysException(list);

    			//メンテナンス
    		} else if ("4".equals(status)) {
    			JSONObject resultObject = jObject.getJSONObject("");

    			Iterator<String> itr = resultObject.keys();
    			while (itr.hasNext()) {
    				String key = itr.next();

    				MessageKeyValuePair pair = new MessageKeyValuePair();
    				pair.setMessageid(key);
    				pair.setMessage(resultObject.optString(key));
    				list.add(pair);
    			}
    			throw new ApiMaintenanceException(list);
    		}
    	}
    }

}
