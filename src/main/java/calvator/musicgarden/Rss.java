/*
 * Plain holder for one search result: title, artist, duration text, download URL and stream URL.
 * CustomAsyncTask sets these from page attributes, and they are read by the adapters and by the
 * Listen and Download actions.
 */
package calvator.musicgarden;

public class Rss {
    String singername, songname, time, link, listenlink;

    public String getLink() {
        return link;
    }

    public String getSingername() {
        return singername;
    }

    public String getSongname() {
        return songname;
    }

    public String getTime() {
        return time;
    }

    public String getListenlink() {
        return listenlink;
    }

    public void setSingername(String s) {
        singername = s;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setListenlink(String listenlink) {
        this.listenlink = listenlink;
    }
}
