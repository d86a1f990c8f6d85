// Stand-in for the teacher's collecting program: asks one learner's editor (Help > Feedback)
// for the state of the source. Usage: java stubs/FeedbackRequest.java HOST PORT PASSCODE
// It connects, sends the passcode line and prints the reply.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

public class FeedbackRequest
{
  public static void main(String[] args) throws Exception
  {
    try (Socket socket = new Socket(args[0], Integer.parseInt(args[1]))) {
      Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
      out.write(args[2] + "\n");
      out.flush();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
      for (String line = in.readLine(); line != null; line = in.readLine()) {
        System.out.println(line);
      }
    }
  }
}
