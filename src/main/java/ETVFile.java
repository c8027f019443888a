/*
 * Holds keys with a String or a list of Strings in memory and mirrors them to one text file. load
 * replaces the map with the file's contents, the getters and setters touch only the map, and save
 * rewrites the whole file from it in insertion order, so changes are lost unless save follows.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

//Plain text save, one key a line: "key: value" for a value, "key:" followed by "- item" lines for a list
public class ETVFile {
	
	File file;
	LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>(); //Key to a String or an ArrayList<String>
	
	public ETVFile(String path){
		this.file = new File(path);
	}
	
	public void load() throws IOException{
		this.values.clear();
		if(!this.file.exists()){return;} //Not saved yet: empty
		ArrayList<String> list = null;
		for(String line:Files.readAllLines(this.file.toPath())){
			line = line.stripLeading();
			// An item line before any list key, or after a plain value, is skipped because list is
			// null then.
			if(line.startsWith("- ")){
				if(list != null){
					list.add(line.substring(2));
				}
				continue;
			}
			int colon = line.indexOf(':');
			// Lines with no colon, or starting with one, are ignored; the first colon splits, so a
			// key can hold no colon but a value may.
			if(colon > 0){
				String value = line.substring(colon + 1).trim();
				// Only a colon at the very end opens a list: "bob:" gives an empty list, while
				// "motd: " has a space after the colon and gives the value "".
				list = colon == line.length() - 1 ? new ArrayList<String>() : null;
				this.values.put(line.substring(0, colon).trim(), list == null ? value : list);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void save() throws IOException{
		StringBuilder text = new StringBuilder();
		for(String key:this.values.keySet()){
			if(this.values.get(key) instanceof String){
				text.append(key + ": " + this.values.get(key) + "\n");
			}else{
				text.append(key + ":\n");
				for(String item:(ArrayList<String>)this.values.get(key)){
					text.append("- " + item + "\n");
				}
			}
		}
		Files.writeString(this.file.toPath(), text);
	}
	
	public ArrayList<String> getKeys(){
		return new ArrayList<String>(this.values.keySet()); //A copy: callers clear keys while they iterate
	}
	
	public String getValue(String key){
		return this.values.get(key) instanceof String ? (String)this.values.get(key) : null;
	}
	
	public void setValue(String key, String value){
		this.values.put(key, value);
	}
	
	@SuppressWarnings("unchecked")
	public String[] getListValue(String key){
		return this.values.get(key) instanceof ArrayList ? ((ArrayList<String>)this.values.get(key)).toArray(new String[0]) : null;
	}
	
	public void setListValue(String key, ArrayList<String> value){
		this.values.put(key, value);
	}
	
	public void clearKey(String key){
		this.values.remove(key);
	}
}
