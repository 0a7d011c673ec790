// Android glue for a plain-Maven build, run by gmavenplus in generate-sources (see pom.xml).
//
// 1. Every dependency of type "aar" (any scope, transitive too) is unzipped once to
//    target/android/aar/<groupId>/<artifactId>-<version>/, and Maven is told to use that AAR's
//    classes.jar as the artifact's file, on the classpath. Later mojos (kotlinc, javac, surefire) read
//    project.artifacts, so they see the jar instead of the .aar. Jars inside an AAR (libs/*.jar) are
//    added as extra artifacts.
// 2. src/main/res plus the res/ of every non-test AAR are compiled with aapt (v1) against
//    framework-res.apk into target/android/resources.ap_; R.java is generated (non-final ids) for our
//    package, for the packages in android.extraRPackages, and for every AAR package that has an R.txt.
//    A few spellings that only aapt2 accepts are rewritten in our unpacked copies first (1b).
// 3. src/main/java and stubs/java, less the files named in build/excluded-sources.txt (globs relative
//    to the source root: other versions' copies and files that don't compile yet), are linked into
//    target/android/src, which replaces them as the compile source root.
// 4. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the
//    manifest, resources apk and assets are (binary resources mode).
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def props = project.properties
def base = project.basedir
def target = new File(project.build.directory)
def work = new File(target, 'android')
work.mkdirs()

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { ZipEntry e ->
            def f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath + File.separator)) {
                throw new IllegalStateException("Refusing zip entry ${e.name} in ${zip}")
            }
            if (e.directory) { f.mkdirs() } else {
                f.parentFile.mkdirs()
                zf.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
            }
        }
    }
}

// ---- 1. AARs onto the classpath -------------------------------------------------------------
def onClasspath = new DefaultArtifactHandler('aar')
onClasspath.extension = 'aar'
onClasspath.language = 'java'
onClasspath.addedToClasspath = true

def libs = []            // [artifact, unpacked dir], in Maven's resolution order
def extraArtifacts = []  // libs/*.jar found inside AARs
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(work, "aar/${a.groupId}/${a.artifactId}-${a.baseVersion}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {   // resource-only AAR: give Maven an empty jar
        new ZipOutputStream(new FileOutputStream(classes)).withCloseable { it.putNextEntry(new ZipEntry('META-INF/')) }
    }
    a.file = classes
    a.artifactHandler = onClasspath
    libs << [a, dir]
    new File(dir, 'libs').listFiles({ f -> f.name.endsWith('.jar') } as FileFilter)?.sort()?.each { jar ->
        def extra = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar',
                'aar-libs-' + jar.name.replace('.jar', ''), onClasspath)
        extra.file = jar
        extraArtifacts << extra
    }
}
if (extraArtifacts) {
    // this mojo resolves the test scope, so project.artifacts is the full resolved set here
    project.resolvedArtifacts = new LinkedHashSet(project.artifacts + extraArtifacts)
}
log.info("android-glue: ${libs.size()} AARs on the classpath as classes.jar" +
        (extraArtifacts ? ", plus ${extraArtifacts*.file*.name} from AAR libs/" : ''))

// ---- 1b. make library resources acceptable to aapt 1 + API-29 framework-res --------------------
// All edits touch only our unpacked copies under target/.
def aapt1Spelling = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def t = f.text
        def u = t
        if (f.parentFile.name.startsWith('values')) {
            // aapt 2 accepts the shorthand <id name="x"/> (lifecycle, savedstate, activity); aapt 1 needs <item type="id"/>
            u = u.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            // aapt 1 rejects a format on a reference to a framework attr inside <declare-styleable>
            // (constraintlayout 2.1: <attr format="dimension" name="android:translationX"/>)
            u = u.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
                 .replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
        } else {
            // aapt 1 does not see an @+id declared later in the same file (material 1.4
            // material_clock_period_toggle.xml: checkedButton="@id/x" before android:id="@+id/x"); "@+id/x" is the same id
            u = u.replaceAll(/="@id\//, '="@+id/')
        }
        if (u != t) f.text = u
    }
}
def resFixes = [
    // androidx.core >= 1.7 lists <attr name="android:lStar"/> (an API-31 attr) in styleable ColorStateListItem;
    // API-29 framework-res does not define it. Drop it from the styleable; 2b puts the R field back.
    'androidx.core:core': { File res ->
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.text.contains('name="android:lStar"')) {
                f.text = f.text.replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                log.info("android-glue: removed <attr name=\"android:lStar\"/> from ${f}")
            }
        }
    },
]
def resLibs = libs.findAll { a, dir -> a.scope != 'test' }
resLibs.each { a, dir ->
    def res = new File(dir, 'res')
    def fixedStamp = new File(dir, '.fixed')
    if (res.isDirectory() && !fixedStamp.exists()) {
        aapt1Spelling(res)
        resFixes["${a.groupId}:${a.artifactId}".toString()]?.call(res)
        fixedStamp.text = 'ok'
    }
}

// ---- 2. aapt ----------------------------------------------------------------------------------
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def ownRes = new File(base, 'src/main/res')
def assets = new File(base, 'src/main/assets')
if (!assets.isDirectory()) { assets = new File(work, 'empty-assets'); assets.mkdirs() }
def apk = new File(work, 'resources.ap_')
def gen = new File(target, 'generated-sources/r')

def mainPackage = props['android.package']
def packages = new LinkedHashSet<String>()
def resDirs = []
if (ownRes.isDirectory()) resDirs << ownRes
resLibs.each { a, dir ->
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rtxt = new File(dir, 'R.txt')
    def mf = new File(dir, 'AndroidManifest.xml')
    if (rtxt.exists() && rtxt.length() > 0 && mf.exists()) {
        packages << javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(mf).documentElement.getAttribute('package')
    }
}
(props['android.extraRPackages'] ?: '').split(':').findAll { it }.each { packages << it }
packages.remove(mainPackage)

def cmd = [props['android.aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', manifest.path, '-I', props['android.frameworkRes'],
           '-A', assets.path, '-J', gen.path, '-F', apk.path,
           '--output-text-symbols', work.path,
           '--custom-package', mainPackage,
           '--extra-packages', packages.join(':')]
resDirs.each { cmd << '-S' << it.path }   // first -S wins: our res, then libraries in Maven resolution order
def cmdFile = new File(work, 'aapt-command.txt')
def cmdText = cmd.join(' \\\n  ') + '\n'

// up to date if the command is unchanged and no input is newer than the apk
def newest = [manifest, new File(base, 'pom.xml'), new File(base, 'build/android-glue.groovy')]*.lastModified().max()
if (ownRes.isDirectory()) ownRes.eachFileRecurse { newest = Math.max(newest, it.lastModified()) }
def upToDate = apk.exists() && gen.isDirectory() && cmdFile.exists() && cmdFile.text == cmdText &&
        apk.lastModified() > newest
if (upToDate) {
    log.info("android-glue: resources up to date (${apk})")
} else {
    gen.deleteDir(); gen.mkdirs(); apk.delete()
    cmdFile.text = cmdText
    def t0 = System.currentTimeMillis()
    def proc = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = proc.inputStream.text
    def rc = proc.waitFor()
    if (rc != 0) {
        log.error(out)
        apk.delete()
        throw new IllegalStateException("aapt failed (exit ${rc}); command in ${cmdFile}")
    }
    // ---- 2b. R.styleable.ColorStateListItem_android_lStar (see 1b): same index as ColorStateListItem_lStar,
    // so ColorStateListInflaterCompat reads app:lStar where it would read android:lStar.
    gen.eachFileRecurse { f ->
        if (f.name == 'R.java') {
            def t = f.text
            if (t.contains('ColorStateListItem_lStar') && !t.contains('ColorStateListItem_android_lStar')) {
                f.text = t.replaceFirst(/(public static int ColorStateListItem_lStar\s*=\s*(\d+);)/,
                        '$1\n        public static int ColorStateListItem_android_lStar = $2;')
            }
        }
    }
    log.info("android-glue: aapt compiled ${resDirs.size()} res dirs into ${apk.name}, R.java for " +
            "${packages.size() + 1} packages, in ${System.currentTimeMillis() - t0} ms")
}

// ---- 3. filtered sources ---------------------------------------------------------------------------
def excludedList = new File(base, 'build/excluded-sources.txt')
def patterns = excludedList.exists() ? excludedList.readLines()*.trim().findAll { it && !it.startsWith('#') } : []
def matchers = patterns.collect { java.nio.file.FileSystems.default.getPathMatcher('glob:' + it) }
def filtered = new File(work, 'src')
filtered.deleteDir(); filtered.mkdirs()
def linked = 0, left = 0
[new File(base, 'src/main/java'), new File(base, 'stubs/java')].findAll { it.isDirectory() }.each { root ->
    root.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = root.toPath().relativize(f.toPath())
        if (matchers.any { it.matches(rel) }) { left++; return }
        def dest = new File(filtered, rel.toString())
        dest.parentFile.mkdirs()
        java.nio.file.Files.createSymbolicLink(dest.toPath(), f.toPath().toAbsolutePath())
        linked++
    }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(filtered.path)
project.addCompileSourceRoot(gen.path)
log.info("android-glue: ${linked} source files in the build, ${left} left out by ${excludedList.name}")

// ---- 4. Robolectric: com/android/tools/test_config.properties on the test classpath ---------------
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """\
android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${assets.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${mainPackage}
"""
