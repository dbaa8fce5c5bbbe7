/*
 * Resolves a class name in three steps: classes this loader already holds, then the system loader,
 * then bytes read from a file under the configured directory. A failure in the last step returns
 * null.
 */
package ipas.equipment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ToolClassLoader extends ClassLoader {

  // Members
  private String classPath;

  // Construction
  public ToolClassLoader(String pathToClass) {
    this.classPath = pathToClass;
  }

  // Loading
  public Class findClass(String className){

    Class c = findLoadedClass(className);
    if(c != null){
      System.out.println("...Found Application Class: " + className);
      return c;
    }

    // See if its a system class
    try{
      c = findSystemClass(className);
      System.out.println("...Found System Class: " + className);
      return c;
    }catch(ClassNotFoundException ex){ }

    // Reach here then we need to grab that sucker from a file
    try{
      byte[] data = readClassBytes(className);
      // A null name lets defineClass take the class name from the bytes.
      return defineClass(null, data, 0, data.length);
    }catch(Exception ex){ }

    return null;
  }

  private byte[] readClassBytes(String fileName) throws IOException {

    System.out.print(">>> Loading class: " + fileName);
    // The class name is used unchanged as the file name inside classPath.
    File f = new File(classPath, fileName);
    int size = (int)f.length();
    byte[] buff = new byte[size];
    FileInputStream fis = new FileInputStream(f);
    DataInputStream dis = new DataInputStream(fis);
    dis.readFully(buff);
    dis.close();
    System.out.println(" (done)");
    return buff;
  }
}
