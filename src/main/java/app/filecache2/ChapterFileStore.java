package app.filecache2;

import android.text.TextUtils;
import android.util.Base64;

import analytics.core.DataApi;
import analytics.core.SourceType;
import app.util.IoUtils;
import app.util.StringCodec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;

import android.util.Pair;

public class ChapterFileStore {
    public static volatile ChapterFileStore instance;

    public static ChapterFileStore getInstance() {
        if (instance == null) {
            synchronized (ChapterFileStore.class) {
                if (instance == null) {
                    instance = new ChapterFileStore();
                }
            }
        }
        return instance;
    }

    public String readFileText(File file) {
        StringBuilder sb = new StringBuilder();
        if (!file.exists()) {
            return "";
        }
        if (file.isDirectory()) {
            return "";
        }
        try {
            FileInputStream is = new FileInputStream(file);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                    sb.append("\n");
                } else {
                    is.close();
                    String str = sb.toString();
                    // Prefixed content is Base64 of encrypted bytes; on decode failure the raw text is returned.
                    if (!TextUtils.isEmpty(str) && str.startsWith("-encrypt-")) {
                        String mCt = str.substring("-encrypt-".length());
                        if (!TextUtils.isEmpty(mCt)) {
                            try {
                                byte[] ctBytes = StringCodec.decrypt(Base64.decode(mCt, 2));
                                String result = new String(ctBytes);
                                return result;
                            } catch (Exception e) {
                                return mCt;
                            }
                        }
                    }
                    return str;
                }
            }
        } catch (IOException e) {
            return "";
        }
    }

    public String readChapterContent(int novelId, int chapterId, long maxAgeSeconds) {
        String novelDir = HashUtils.shortHexDigest(String.valueOf(novelId));
        String chapterIdStr = String.valueOf(chapterId);
        if (maxAgeSeconds > 0) {
            if (!PathUtils.isFreshInAny(novelDir, chapterIdStr, maxAgeSeconds)) {
                reportReadIssue(novelId, chapterId, "", false, "file not exist");
                return "";
            }
        } else if (!PathUtils.existsInAny(novelDir, chapterIdStr)) {
            reportReadIssue(novelId, chapterId, "", false, "file not exist");
            return "";
        }
        String preChapterName = chapterId + "";
        StringBuilder sb = new StringBuilder();
        File finallyFile = PathUtils.findExistingFile(novelDir, preChapterName);
        if (!finallyFile.exists()) {
            reportReadIssue(novelId, chapterId, "", false, "finally file not exist");
            return "";
        }
        if (finallyFile.isDirectory()) {
            reportReadIssue(novelId, chapterId, "", false, "finally file is directory");
            return "";
        }
        try {
            FileInputStream is = new FileInputStream(finallyFile);
            InputStreamReader streamReader = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(streamReader);
            while (true) {
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);
                    sb.append("\n");
                } else {
                    is.close();
                    String str = sb.toString();
                    if (str.startsWith("-encrypt-")) {
                        String mCt = str.substring("-encrypt-".length());
                        if (!TextUtils.isEmpty(mCt)) {
                            try {
                                byte[] ctBytes = StringCodec.decrypt(Base64.decode(mCt, 2));
                                String result = new String(ctBytes);
                                reportReadIssue(novelId, chapterId, "1", true, "chapterContentLength-->" + result.length());
                                return result;
                            } catch (Exception e) {
                                reportReadIssue(novelId, chapterId, "2", true, "mCtLength-->" + mCt.length());
                                return mCt;
                            }
                        }
                        reportReadIssue(novelId, chapterId, "3", true, "mCtLength-->" + mCt.length());
                        return mCt;
                    }
                    reportReadIssue(novelId, chapterId, "4", true, "strLength-->" + str.length());
                    return str;
                }
            }
        } catch (FileNotFoundException e) {
            reportReadIssue(novelId, chapterId, "", false, "FileNotFoundException=" + e.getMessage());
            return "";
        } catch (IOException e) {
            reportReadIssue(novelId, chapterId, "", false, "IOException=" + e.getMessage());
            return "";
        }
    }

    public final void reportReadIssue(int novelId, int chapterId, String source, boolean success, String errorReason) {
        HashMap event = new HashMap<>();
        HashMap customDimension = new HashMap<>();
        event.put("name", "check_read_issue");
        event.put("type", "local_chapter");
        event.put("step", "1");
        customDimension.put("novelId", Integer.valueOf(novelId));
        customDimension.put("chapterId", Integer.valueOf(chapterId));
        customDimension.put("success", Boolean.valueOf(success));
        customDimension.put("source", source);
        customDimension.put("errorReason", errorReason == null ? "null" : errorReason);
        DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, event, customDimension);
    }

    public void writeText(File f, String text) {
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(f));
            bufferedWriter.write(text);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CacheErrorLog.close(bufferedWriter);
        }
    }

    public static Pair<Boolean, String> moveFile(File source, File target) {
        boolean success = false;
        String msg = "";
        boolean targetExists = target.exists();
        if (targetExists && !IoUtils.deleteFileSafely(target)) {
            msg = "rename error,target exist and can't delete";
        } else {
            if (targetExists) {
                try {
                    Thread.sleep(25L);
                } catch (Exception e) {
                }
            }
            if (TextUtils.isEmpty(msg)) {
                File parent = target.getParentFile();
                if (parent == null) {
                    msg = "rename error,caused by:target parent null";
                } else {
                    boolean targetParentExsits = parent.exists();
                    if (!targetParentExsits && parent.mkdirs()) {
                        try {
                            Thread.sleep(25L);
                        } catch (Exception e) {
                        }
                        targetParentExsits = true;
                    }
                    if (!targetParentExsits) {
                        msg = "rename error,caused by:target parent mkdirs fail";
                    } else {
                        success = source.renameTo(target);
                        if (!success) {
                            // Rename failed, fall back to copying the content over.
                            FileChannel srcFc = null;
                            FileChannel dstFc = null;
                            try {
                                srcFc = new FileInputStream(source).getChannel();
                                dstFc = new FileOutputStream(target).getChannel();
                                long count = srcFc.size();
                                long space = dstFc.transferFrom(srcFc, 0L, count);
                                if (space == count) {
                                    success = true;
                                } else {
                                    msg = String.format(Locale.ENGLISH, "rename error,copy model %1$d != %2$d", Long.valueOf(space), Long.valueOf(count));
                                }
                            } catch (Throwable th) {
                                msg = String.format(Locale.ENGLISH, "rename error,caused by:%1$s:%2$s", th.getClass().getSimpleName(), th.getMessage() != null ? th.getMessage() : "");
                            } finally {
                                IoUtils.closeQuietly(srcFc);
                                IoUtils.closeQuietly(dstFc);
                            }
                        }
                    }
                }
            }
        }
        return new Pair<>(success, msg);
    }

    public static Pair<Boolean, String> moveFileWithRetry(File source, File target, int maxTries) {
        if (maxTries < 1) {
            maxTries = 1;
        }
        int curTry = 0;
        Pair<Boolean, String> result = null;
        do {
            Pair<Boolean, String> re = moveFile(source, target);
            result = re;
            if (result.first) {
                break;
            }
            curTry++;
        } while (curTry < maxTries);
        return result;
    }
}
