/*
 * Serializable pair of two public strings; nothing checks for null, and no equals or hashCode is
 * defined.
 */
package info.selnorex.appcenter;

//key value class for serialize 
public final class KeyValue implements java.io.Serializable{
    public String key;
    public String value;
    public KeyValue(String key, String value){
        this.key = key;
        this.value = value;
    }
}
