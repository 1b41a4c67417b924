/*
 * Builds animation image sets from configuration on disk or in the app assets, and decodes the
 * bitmaps those sets need. The parse methods turn a folder into an ImageConfig: a composition size
 * read from a settings file, plus a JSON control file that supplies a swap map, a close-button
 * area and a language list. buildImagePair and buildImageSet then read the image entries from the
 * composition and call loadImage for each one. loadImage tries a language-prefixed file first,
 * then the plain file, through Universal Image Loader. Failures are swallowed throughout, so
 * callers see null (or false) and no exception.
 */
package app.image;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;
import com.pelnoren.audiobook.app.base.BaseApplication;

import app.animation.CompositionSize;
import app.language.LanguageHelper;
import app.util.IoUtils;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class ResourceLoader
{
    /**
     * 载入图片配置对。
     * @param cfg 配置对。
     * @return 载入的实例对。
     */
    public static ConfigPairResult buildImagePair(ConfigPair cfg)
    {
        // A null pair gives null and not a pair of nulls; a non-null pair whose front or after is
        // null still yields a result, with null on that side.
        if (cfg == null)
        {
            return null;
        }

        // Each side is built on its own, so a failure in front does not stop after from being
        // built; buildImageSet returns null for a null or failed side.
        AnimationComposition front = buildImageSet(cfg.getFront());
        AnimationComposition after = buildImageSet(cfg.getAfter());
        return new ConfigPairResult(front, after);
    }

    /**
     * 载入图片集。
     * @param cfg 图片配置文件。
     * @return 载入好的图片集。
     */
    public static AnimationComposition buildImageSet(ImageConfig cfg)
    {
        if (cfg == null)
        {
            return null;
        }

        // Requires cfg.getComposition() to be non-null, since buildEntryMap reads its composition
        // field directly; the map is keyed by the asset id that loadImage later looks up.
        HashMap<String, ImageSpec> specs = buildEntryMap(cfg.getComposition());
        AnimationComposition ret = new AnimationComposition(cfg);
        // All or nothing: the first id that fails to load makes the whole set null, and bitmaps
        // already stored in ret are dropped with it; HashMap order decides which ids ran first.
        for (String id : specs.keySet())
        {
            if (!loadImage(cfg, ret, specs, id))
            {
                return null;
            }
        }

        return ret;
    }

    /**
     * 填充图片集。
     * @param preset 预设的图片容器。
     * @param cfg 图片配置文件。
     * @return 填充好的图片集。
     */
    public static AnimationComposition fillImages(AnimationComposition preset,
                                                  ImageConfig cfg)
    {
        // The preset must have an image folder, so every bitmap here is decoded from assets; entry
        // sizes come from the preset's composition while paths come from cfg.
        if (preset == null || !preset.hasImageFolder() || cfg == null)
        {
            return null;
        }

        HashMap<String, ImageSpec> specs = buildEntryMap(preset.getComposition());
        for (String id : specs.keySet())
        {
            if (!loadImage(cfg, preset, specs, id))
            {
                return null;
            }
        }

        // Returns the same preset instance, now filled with bitmaps; on failure the preset may
        // keep some bitmaps even though null is returned.
        return preset;
    }

    /**
     * 根据条目id读取指定位图。
     * @param cfg 配置文件。
     * @param bundle 位图渲染器。
     * @param specs 配置文件中的动画描述集合。
     * @param id 指定条目id。
     * @return 是否读取到位图。
     */
    public static boolean loadImage(ImageConfig cfg,
                                    AnimationComposition bundle,
                                    HashMap<String, ImageSpec> specs,
                                    String id)
    {
        // specs is not checked; an id missing from specs yields a null spec, which makes the
        // decoders return null.
        if (cfg == null || bundle == null)
        {
            return false;
        }

        // need stays true until a localized bitmap is stored, so the plain image is tried only as
        // a fallback; done is the result.
        boolean need = true;
        boolean done = false;

        // 处理多语言。
        List<String> langIds = cfg.getImages();
        // The current language label becomes the filename prefix for localized variants.
        String languageId = LanguageHelper.getInstance().getCurrentLanguage().getLabel();
        // Only ids listed in cfg.getImages() get a localized attempt; a null or empty list sends
        // every id straight to the plain lookup.
        if (langIds != null && langIds.size() > 0)
        {
            // 只有当文件系列存在时才去覆写。
            if (langIds.contains(id))
            {
                // For example, label xx and id img_1 give copyId xx_img_1.
                String copyId = languageId + "_" + id;
                // The source is chosen by the bundle: the asset path is the image folder string
                // joined directly to the name, with no separator added, or else a file of that
                // name inside the cache directory.
                Bitmap image = bundle.hasImageFolder()
                        ? ResourceLoader.decodeAsset(cfg.getImageFolder() + copyId,
                        specs.get(id))
                        : ResourceLoader.decodeFile(
                        new File(cfg.getCacheFile(), copyId).getAbsolutePath(),
                        specs.get(id));
                // A null result means the localized variant is missing or failed to decode; need
                // stays true and the plain name is tried below.
                if (image != null)
                {
                    bundle.putBitmap(id, image);
                    done = true;
                    need = false;
                }
            }
        }

        // Reached when no localized variant was listed or when it could not be decoded.
        if (need)
        {
            Bitmap temp = bundle.hasImageFolder()
                    ? ResourceLoader.decodeAsset(cfg.getImageFolder() + id, specs.get(id))
                    : ResourceLoader.decodeFile(
                    new File(cfg.getCacheFile(), id).getAbsolutePath(),
                    specs.get(id));
            if (temp != null)
            {
                bundle.putBitmap(id, temp);
                done = true;
            }
        }

        // True only if some bitmap, localized or plain, was stored for id.
        return done;
    }

    /**
     * 解析front和after两个目录中的配置文件。
     * @param encoding 文件编码。
     * @param id 配置id。
     * @param dir 配置文件所在的目录。
     * @param sheetFilename 图纸文件的名称。
     * @param settingFilename 配置文件的名称。
     * @param cfgFilename 控制配置文件的名称。
     * @return 正确解析的配置文件。
     */
    public static ConfigPair parseFrontAndAfter(Charset encoding,
                                                int id,
                                                File dir,
                                                String sheetFilename,
                                                String settingFilename,
                                                String cfgFilename)
    {
        // A missing root gives null; missing front or after subfolders give a pair with null on
        // that side.
        if (dir == null || !dir.exists())
        {
            return null;
        }

        ConfigPair ret = new ConfigPair();

        // Both halves use the same id and file names, read from the front and after subfolders.
        ImageConfig front = parseConfigDir(encoding,
                                           id,
                                           new File(dir, "front"),
                                           sheetFilename,
                                           settingFilename,
                                           cfgFilename);

        ImageConfig after = parseConfigDir(encoding,
                                           id,
                                           new File(dir,"after"),
                                           sheetFilename,
                                           settingFilename,
                                           cfgFilename);

        ret.setFront(front);
        ret.setAfter(after);

        return ret;
    }

    /**
     * 根据指定目录中的配置文件加载配置。
     * @param encoding 文件编码。
     * @param dir 配置文件所在的目录。
     * @param sheetFilename 图纸文件的名称。
     * @param settingFilename 配置文件的名称。
     * @param cfgFilename 控制配置文件的名称。
     * @return 解析出的配置。
     */
    public static ImageConfig parseConfigDir(Charset encoding,
                                             int id,
                                             File dir,
                                             String sheetFilename,
                                             String settingFilename,
                                             String cfgFilename)
    {
        // Unlike parseConfigIfValid, there is no defValue: unreadable or empty config text always
        // ends as null.
        if (dir == null || !dir.exists())
        {
            return null;
        }

        // The sheet file's existence is not checked here; only the path is passed on.
        File sheetFile = new File(dir, sheetFilename);

        // 解析图纸里各个图像的属性。
        File lottieConfig = new File(dir, settingFilename);
        // The settings file is parsed before the config text is read, so this work runs even when
        // the config later proves unusable.
        CompositionSize temp = CompositionSize.fromFile(lottieConfig);

        // 取得所有的参数集合。
        File cfgFile = new File(dir, cfgFilename);
        // Null when the file is missing or cannot be read.
        String cfgText = ResourceLoader.readFileText(encoding, cfgFile);

        HashMap<String, String> swaps;
        Bounds closeArea;
        List<String> languages;
        // Empty but non-null text reaches the JSON parser below, which throws, so it also ends as
        // null.
        if (cfgText == null)
        {
            return null;
        }

        try
        {
            // Any JSONException in this block, from the parse onward, skips the return and leads
            // to the null below.
            JSONObject config = new JSONObject(cfgText);

            // 置换文件列表。
            swaps = ResourceLoader.parseSwapMap(config);
            // 关闭按钮区域。
            JSONObject closeConfig = config.optJSONObject("action_close");
            // swaps may be null when there is no swap object, and languages may be null when
            // multi_language is absent or empty; both are passed on unchanged.
            closeArea = closeConfig != null ? new Bounds(closeConfig) : null;
            // 支持的语言列表。
            languages = ResourceLoader.parseLanguages(config);

            return new ImageConfig(id,
                                   swaps,
                                   languages,
                                   sheetFile,
                                   temp,
                                   closeArea);
        }
        catch (JSONException ignored)
        {

        }

        // Reached only after a JSONException.
        return null;
    }

    /**
     * 解析指定目录中的配置文件。
     * @param encoding 文件编码。
     * @param id 配置id。
     * @param dir 配置文件所在的目录。
     * @param sheetFilename 图纸文件的名称。
     * @param settingFilename 配置文件的名称。
     * @param cfgFilename 控制配置文件的名称。
     * @param defValue 为false时，配置文本为空则返回空配置。
     * @return 正确解析的配置文件。
     */
    public static ImageConfig parseConfigIfValid(Charset encoding,
                                                 int id,
                                                 File dir,
                                                 String sheetFilename,
                                                 String settingFilename,
                                                 String cfgFilename,
                                                 boolean defValue)
    {
        // Same steps as parseConfigDir, except for the defValue branch below.
        if (dir == null || !dir.exists())
        {
            return null;
        }

        File sheetFile = new File(dir, sheetFilename);

        // 解析图纸里各个图像的属性。
        File lottieConfig = new File(dir, settingFilename);
        CompositionSize temp = CompositionSize.fromFile(lottieConfig);

        // 取得所有的参数集合。
        File cfgFile = new File(dir, cfgFilename);
        String cfgText = ResourceLoader.readFileText(encoding, cfgFile);

        // Only when defValue is false does empty or unreadable config text give an empty config
        // with no swaps, languages or close area. When it is true, the same text ends as null.
        if (!defValue && (cfgText == null || cfgText.length() == 0))
        {
            // 默认为false时，如果config文本为空，则直接返回空配置。
            return new ImageConfig(id,
                                   new HashMap<String, String>(),
                                   new ArrayList<String>(),
                                   sheetFile,
                                   temp,
                                   null);
        }

        HashMap<String, String> swaps;
        Bounds closeArea;
        List<String> languages;
        // Here the text is non-empty, or defValue is true; null text then gives null.
        if (cfgText == null)
        {
            return null;
        }

        try
        {
            // With defValue true, empty text throws here and the result is null.
            JSONObject config = new JSONObject(cfgText);

            // 置换文件列表。
            swaps = ResourceLoader.parseSwapMap(config);
            // 关闭按钮区域。
            JSONObject closeConfig = config.optJSONObject("action_close");
            closeArea = closeConfig != null ? new Bounds(closeConfig) : null;
            // 支持的语言列表。
            languages = ResourceLoader.parseLanguages(config);

            return new ImageConfig(id,
                                   swaps,
                                   languages,
                                   sheetFile,
                                   temp,
                                   closeArea);
        }
        catch (JSONException ignored)
        {

        }

        return null;
    }

    /**
     * 加载默认的配置。
     * @param encoding 字符编码。
     * @param id 配置id。
     * @return 配置描述。
     */
    public static ImageConfig loadDefaultConfig(Charset encoding, int id)
    {
        // A null locator means no default config for this id.
        ConfigLocator locator = ConfigLocator.load(id);
        if (locator == null)
        {
            return null;
        }

        try
        {
            String rootPath = locator.getFolder();
            CompositionSize temp = locator.getComposition();

            // The asset name is the locator folder joined directly to config.json, so the folder
            // string must end with a separator.
            String strConfig = ResourceLoader.readAssetText(encoding,
                rootPath + "config.json");
            // A missing or unreadable asset gives a null config; the three parse helpers return
            // null for it, so an ImageConfig is still built with null swaps, close area and
            // languages.
            JSONObject config = strConfig != null
                ? new JSONObject(strConfig)
                : null;

            HashMap<String, String> swaps = ResourceLoader.parseSwapMap(config);
            Bounds closeArea = ResourceLoader.parseCloseAction(config);
            List<String> languages = ResourceLoader.parseLanguages(config);

            return new ImageConfig(id,
                                   swaps,
                                   languages,
                                   locator.getImageFolder(),
                                   temp,
                                   closeArea);
        }
        catch (Exception ignored)
        {

        }

        // Reached when anything in the block throws, not only JSON errors, since the catch takes
        // every Exception.
        return null;
    }

    /**
     * 根据给定的配置获取条目集合。
     * @param composition 动画图纸描述。
     * @return 图像集合描述。
     */
    public static HashMap<String, ImageSpec> buildEntryMap(
        CompositionSize composition)
    {
        // Entries are keyed by each asset's own id and not by the source map key; two assets with
        // the same id leave only the last one seen.
        HashMap<String, ImageSpec> ret = new HashMap<>();
        Map<String, LottieImageAsset> src = composition.composition.getImages();

        if (src != null && src.size() > 0)
        {
            for (Map.Entry<String, LottieImageAsset> one
                : src.entrySet())
            {
                // Null entries are skipped, but the asset value is used without a null check.
                if (one != null)
                {
                    LottieImageAsset spec = one.getValue();
                    String image = spec.getFileName();
                    String imageId = spec.getId();
                    int width = spec.getWidth();
                    int height = spec.getHeight();

                    // Width and height are kept as the target decode size for that image.
                    ret.put(imageId, new ImageSpec(image, imageId, width, height));
                }
            }
        }

        return ret;
    }

    /**
     * 取得图片置换列表。
     * @param drives 置换列表。
     * @return 置换列表映射。
     */
    public static HashMap<String, String> parseSwapMap(JSONObject drives)
    {
        // A null config gives null, not an empty map.
        if (drives == null)
        {
            return null;
        }

        // Stays null when there is no swap object; an empty swap object gives an empty map.
        HashMap<String, String> ret = null;

        JSONObject changed = drives.optJSONObject("swap");
        if (changed != null)
        {
            ret = new HashMap<>();

            Iterator<String> keys = changed.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                if (key != null)
                {
                    try
                    {
                        // A key whose value getString rejects is skipped alone, so the other pairs
                        // are still kept.
                        String value = changed.getString(key);
                        ret.put(key, value);
                    }
                    catch (JSONException ignored)
                    {

                    }
                }
            }
        }

        return ret;
    }

    /**
     * 取得支持的语言列表。
     * @param drives 配置内容。
     * @return 语言列表。
     */
    public static List<String> parseLanguages(JSONObject drives)
    {
        // A null config gives null.
        if (drives == null)
        {
            return null;
        }

        List<String> ret = null;

        // Null when the key is absent or the array is empty; an array of only empty strings yields
        // an empty list, not null.
        JSONArray changed = drives.optJSONArray("multi_language");
        if (changed != null && changed.length() > 0)
        {
            ret = new ArrayList<>();
            int count = changed.length();
            for (int i = 0; i < count; ++i)
            {
                // Empty entries are dropped: for example, ["a", "", "b"] gives [a, b].
                String name = changed.optString(i, "");
                if (name != null && name.length() > 0)
                {
                    ret.add(name);
                }
            }
        }

        return ret;
    }

    /**
     * 取得关闭区域。
     * @param drives 配置内容。
     * @return 关闭区域。
     */
    public static Bounds parseCloseAction(JSONObject drives)
    {
        // A null config gives null.
        if (drives == null)
        {
            return null;
        }

        Bounds ret = null;

        try
        {
            // Null when there is no action_close object; any JSONException from building Bounds
            // also leaves ret null.
            JSONObject changed = drives.optJSONObject("action_close");
            if (changed != null)
            {
                ret = new Bounds(changed);
            }
        }
        catch (JSONException ignored)
        {

        }

        return ret;
    }

    /**
     * 读取指定assets里的文本。
     * @param encoding 文本编码。
     * @param filename 文件名称。
     * @return 文本内容。
     */
    public static String readAssetText(Charset encoding, String filename)
    {
        String ret = null;

        InputStream dataFile = null;
        InputStreamReader reader = null;
        BufferedReader in = null;

        try
        {
            // Assets are opened through the application context; a missing file throws and the
            // method returns null.
            AssetManager assetMng = BaseApplication.getAppContext().getAssets();
            dataFile = assetMng.open(filename);
            if (dataFile != null)
            {
                reader = new InputStreamReader(dataFile, encoding);
                in = new BufferedReader(reader);

                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line terminators and the lines are joined with nothing between
                // them, so "a\nb" is read as "ab".
                while ((line = in.readLine()) != null)
                {
                    sb.append(line);
                }

                ret = sb.toString();
            }
        }
        catch (Exception ignore)
        {

        }
        finally
        {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(dataFile);
            IoUtils.closeQuietly(reader);
        }

        return ret;
    }

    /**
     * 读取指定文件的文本内容。
     * @param encoding 文件的编码类型。
     * @param filename 文件的名称。
     * @return 正确读取的文件内容。
     */
    public static String readFileText(Charset encoding, File filename)
    {
        String ret = null;

        // A missing file gives null at once, before anything is opened.
        if (filename == null || !filename.exists())
        {
            return null;
        }

        StringBuilder sb = null;

        RandomAccessFile file = null;
        FileChannel channel = null;
        try
        {
            // The file is opened read-only.
            file = new RandomAccessFile(filename, "r");
            sb = new StringBuilder();
            channel = file.getChannel();
            // Reads in chunks of 1024 bytes; each chunk is decoded and appended before the next
            // read, and bytes of a character cut at the chunk end wait for the next read.
            ByteBuffer bb = ByteBuffer.allocate(1024);
            bb.order(ByteOrder.nativeOrder());
            // If cb fills up, decode stops with input left in bb, and compact carries that input
            // over to the next pass.
            CharBuffer cb = CharBuffer.allocate(bb.capacity());
            // A null encoding falls back to the platform default; malformed or unmappable bytes
            // become replacement characters instead of failing the read.
            CharsetDecoder decoder = (encoding != null ? encoding : Charset.defaultCharset())
                    .newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            while(channel.read(bb) != -1)
            {
                ((Buffer) bb).flip();
                // endOfInput is false, so a partial multi-byte sequence at the buffer end is kept
                // in bb instead of being replaced.
                decoder.decode(bb, cb, false);
                ((Buffer) cb).flip();

                while (cb.hasRemaining())
                {
                    sb.append(cb.get());
                }
                ((Buffer) cb).clear();
                // Compact keeps the undecoded bytes and readies the buffer for the next channel
                // read.
                bb.compact();
            }
            ((Buffer) bb).flip();
            // This final pass marks end of input, so bytes still incomplete, such as the first two
            // of a three-byte UTF-8 character, become a replacement character; flush then writes
            // out any pending decoder output.
            decoder.decode(bb, cb, true);
            decoder.flush(cb);
            ((Buffer) cb).flip();
            // Appends what the last pass decoded after the text built in the loop.
            sb.append(cb);
        }
        catch (Exception ignored)
        {
            // Any I/O or decode failure discards the partial text, so callers get null and never a
            // truncated string.
            sb = null;
        }
        finally
        {
            IoUtils.closeQuietly(channel);
            IoUtils.closeQuietly(file);
        }

        // sb is null only when the read failed.
        if (sb != null)
        {
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * 根据提供的图片描述读取位图。
     * @param src 源图。
     * @param spec 图片描述。
     * @return 位图。
     */
    public static Bitmap decodeAsset(String src, ImageSpec spec)
    {
        Bitmap ret = null;

        try
        {
            // The asset path is wrapped in the library's assets scheme and decoded synchronously
            // at the spec's size, with memory and disk caching turned off for this load; a null
            // spec throws and is caught below.
            ret = ImageLoader.getInstance()
                .loadImageSync(ImageDownloader.Scheme.ASSETS.wrap(src),
                        new ImageSize(spec.width, spec.height),
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(false)
                               .cacheOnDisk(false)
                  .build());
            // Putting and then removing src leaves no memory-cache entry under that key, including
            // one stored there earlier.
            if (ret != null)
            {
                ImageLoader imageLoader = ImageLoader.getInstance();
                MemoryCache cache = imageLoader.getMemoryCache();
                if (cache != null)
                {
                    cache.put(src, ret);
                    cache.remove(src);
                }
            }
        }
        catch (Exception ignore)
        {
        }

        // Null when decoding failed or anything above threw.
        return ret;
    }

    /**
     * 根据提供的图片描述读取位图。
     * @param src 源图。
     * @param spec 图片描述。
     * @return 位图。
     */
    public static Bitmap decodeFile(String src, ImageSpec spec)
    {
        Bitmap ret = null;

        try
        {
            ret = ImageLoader.getInstance()
                    .loadImageSync(String.format("file://%1$s", src),
                            new ImageSize(spec.width, spec.height),
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(false)
                                    .cacheOnDisk(false)
                                    .build());
            if (ret != null)
            {
                ImageLoader imageLoader = ImageLoader.getInstance();
                MemoryCache cache = imageLoader.getMemoryCache();
                // Same cache handling as decodeAsset: the net effect is no cache entry under src.
                if (cache != null)
                {
                    cache.put(src, ret);
                    cache.remove(src);
                }
            }
        }
        catch (Exception ignore)
        {
        }

        // Null when decoding failed or anything above threw, including a null spec.
        return ret;
    }
}
