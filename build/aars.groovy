// Build step (generate-sources), run by gmavenplus:
// 1. puts each resolved AAR's classes.jar on the compile and test class paths in place of the AAR
//    (the AARs built on the old support library first rewritten to AndroidX by Jetifier);
// 2. unpacks the AARs' res, R.txt and manifests, and runs build/resources.py (aapt: resource APK and R);
// 3. copies src/main/java, less the files named in build/excluded.txt, to the staged source folder.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarDir = new File(target, 'aars')
aarDir.mkdirs()

def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.extension = 'jar'
handler.language = 'java'

// AARs built on the old support library (uCrop 2.2.0, the newest on Maven Central): their classes, layouts
// and manifest are rewritten to AndroidX, as Android's build does, by jetifier-standalone from the npm package
// jetifier (Google's Jetifier processor).
def jetified = ['com.yalantis:ucrop'] as Set
def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).inheritIO().start()
    if (p.waitFor() != 0) throw new RuntimeException("failed: ${cmd.join(' ')}")
}
def jetify = { File aar, File out ->
    def dir = new File(target, 'jetifier')
    def tool = new File(dir, 'package/bin/jetifier-standalone')
    if (!tool.exists()) {
        dir.mkdirs()
        run(['npm', 'pack', '--silent', '--prefer-offline', '--pack-destination', dir, 'jetifier@2.0.0'])
        run(['tar', 'xzf', new File(dir, 'jetifier-2.0.0.tgz'), '-C', dir])
    }
    run(['sh', tool, '-i', aar, '-o', out])
    out
}

def listing = new StringBuilder()
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def name = "${a.groupId}-${a.artifactId}-${a.version}"
    def jar = new File(aarDir, name + '.jar')
    def unpacked = new File(aarDir, name)
    if (!jar.exists() || jar.lastModified() < a.file.lastModified()) {
        def zip = new ZipFile("${a.groupId}:${a.artifactId}".toString() in jetified ? jetify(a.file, new File(aarDir, name + '-jetified.aar')) : a.file)
        unpacked.deleteDir()
        zip.entries().each { e ->
            if (e.directory) return
            def n = e.name
            def out = null
            if (n == 'classes.jar') out = jar
            else if (n.startsWith('res/') || n == 'R.txt' || n == 'AndroidManifest.xml') out = new File(unpacked, n)
            if (out != null) {
                out.parentFile.mkdirs()
                out.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        zip.close()
        if (!jar.exists()) {
            // an AAR without classes: an empty jar keeps the class path whole
            new java.util.zip.ZipOutputStream(new FileOutputStream(jar)).close()
        }
    }
    a.file = jar
    a.artifactHandler = handler
    listing.append(unpacked.absolutePath).append('\n')
}
new File(target, 'aars.txt').text = listing.toString()

// Staged sources: everything under src/main/java but the files still out of the build.
def src = new File(project.basedir, 'src/main/java')
def staged = new File(project.properties['staged.sources'])
def excluded = new File(project.basedir, 'build/excluded.txt').readLines()
        .collect { it.trim() }.findAll { it && !it.startsWith('#') } as Set
staged.deleteDir()
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString().replace('\\', '/')
    if (rel in excluded) return
    def out = new File(staged, rel)
    out.parentFile.mkdirs()
    out.bytes = f.bytes
}
project.addCompileSourceRoot(new File(project.basedir, 'stubs').absolutePath)
project.addCompileSourceRoot(project.properties['r.sources'])

// Resources: aapt, through the Python step that mends the libraries' res for aapt 1.
def proc = new ProcessBuilder('python3', new File(project.basedir, 'build/resources.py').absolutePath,
        project.basedir.absolutePath, target.absolutePath)
        .inheritIO().start()
if (proc.waitFor() != 0) throw new RuntimeException('build/resources.py failed')
